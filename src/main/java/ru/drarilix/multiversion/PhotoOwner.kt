package ru.drarilix.multiversion

import android.net.Uri

/**
 * In PhotoInfo only state is mutable; because PhotoInfo is a data class, changing state also
 * changes its equals and hashCode.
 */
interface PhotoOwner {

    /** Ключ для определения наличия геолокационной проверки. */
    val clientIdForLocationCheck: String?

    val staticPhotos: Array<String>

    val tableIdPhotoOwner: Int

    val idPhotoOwner: String

    val descrPhotoOwner: String

    /** Директория альбома. */
    val directory: String

    /**
     * Структура данных с описанием сохраненной фотографии.
     * @param path Путь к фотографии.
     * @param uri Uri фотографии.
     * @param state [PhotoState]
     */
    /** A photo of the owner: taken now (New), taken before (Old), marked for deletion (Deleted) or received from the server (Static). */
    enum class PhotoState { New, Old, Deleted, Static }

    /** A photo taken in PhotosWidget also keeps its number among the owner's photos, the owner's id and table. */
    data class PhotoInfo(
        val path: String,
        val uri: Uri,
        var state: PhotoState,
        val id: Int = 0,
        val ownerId: String = "",
        val ownerTable: Int = 0
    )

}
