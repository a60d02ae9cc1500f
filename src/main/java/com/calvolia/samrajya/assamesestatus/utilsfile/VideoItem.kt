/*
 * Holds one video's URL, thumbnail, title, description, author and date as nullable strings, plus
 * a view count. Each field is read and written through explicit get and set methods. Every text
 * field stays null until set, so callers must handle null.
 */
package com.calvolia.samrajya.assamesestatus.utilsfile

class VideoItem {
    private var url: String? = null
    private var thumbnail: String? = null
    private var title: String? = null
    private var description: String? = null
    private var author: String? = null
    private var date: String? = null
    /**
     * Starts at 1 rather than 0, so an item whose count is never set reports one view.
     */
    private var views: Int = 1
    fun getUrl(): String? {
        return url
    }

    fun getThumbnail(): String? {
        return thumbnail
    }

    fun getTitle(): String? {
        return title
    }

    fun getDescription(): String? {
        return description
    }

    fun getAuthor(): String? {
        return author
    }

    fun getDate(): String? {
        return date
    }

    fun getViews(): Int {
        return views
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    fun setThumbnail(thumbnail: String?) {
        this.thumbnail = thumbnail
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setDescription(description: String?) {
        this.description = description
    }

    fun setAuthor(author: String?) {
        this.author = author
    }

    fun setDate(date: String?) {
        this.date = date
    }

    fun setViews(views: Int) {
        this.views = views
    }
}
