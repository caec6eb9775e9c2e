package co.galvania.android.core.permission.module

/**
 * An Android permission a module asks for.
 */
interface IModulePermission
