/*
 * A dialog button listener with an empty body, so a tap on its button only closes the dialog.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        //empty
    }
}
