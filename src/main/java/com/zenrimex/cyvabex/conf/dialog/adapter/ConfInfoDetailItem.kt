package com.zenrimex.cyvabex.conf.dialog.adapter

/**
 * One row of the conference details: a title and its content.
 */
class ConfInfoDetailItem(private val title: String, private val content: String) {

    fun title(): String = title

    fun content(): String = content
}
