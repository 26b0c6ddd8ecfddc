package com.prirera.interact.extensions

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** A content:// uri for the file through the app's FileProvider (res/xml/file_paths.xml). */
fun Context.getUriForFile(file: File): Uri = FileProvider.getUriForFile(this, "com.prirera.interact.fileprovider", file)
