/*
 * Lists the device's images newest first, by file name only, and lets the user tick several. Done
 * returns their full paths under the extra key. The paths list and the list view share one order,
 * so checked position i maps to paths[i].
 */
package com.prirera.interact.multipleMediaPicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import com.prirera.interact.R
import com.prirera.interact.activities.BaseActivity
import java.io.File

/**
 * Picks several of the device's images; the result carries their file paths under selectedPathsExtra.
 */
class Gallery : BaseActivity() {

    companion object {
        const val selectedPathsExtra = "selectedPaths"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        val paths = ArrayList<String>()
        // The projection has a single column, DATA, which holds each image's file path; a null
        // cursor leaves the list empty.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            // Column 0 is that single DATA column.
            while (it.moveToNext()) paths.add(it.getString(0))
        }

        val list = findViewById<ListView>(R.id.gallery_list)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        // Only the file name is shown, e.g. /a/b/photo.jpg appears as photo.jpg.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, paths.map { File(it).name })

        findViewById<Button>(R.id.gallery_done).setOnClickListener {
            val checked = list.checkedItemPositions
            // checkedItemPositions maps positions to booleans; positions never touched read as
            // false, so only ticked paths are kept, in list order.
            val selected = paths.filterIndexedTo(ArrayList()) { i, _ -> checked[i] }
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(selectedPathsExtra, selected))
            finish()
        }
    }
}
