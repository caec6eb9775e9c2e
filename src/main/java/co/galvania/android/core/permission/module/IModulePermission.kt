package co.galvania.android.core.permission.module

/**
 * An Android permission a module asks for, with why.
 */
interface IModulePermission {
    val permission: String
    val rationaleRes: Int
}
