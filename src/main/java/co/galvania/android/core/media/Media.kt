package co.galvania.android.core.media

/** An image or video the backend serves; [signed_url] is a temporary download url. */
data class Media(val id: String?, val mime_type: String?, val signed_url: String?)

/** A file (attachment, document) the backend serves; [signed_url] is a temporary download url. */
data class File(val id: String?, val name: String?, val mime_type: String?, val size: Long?, val signed_url: String?)
