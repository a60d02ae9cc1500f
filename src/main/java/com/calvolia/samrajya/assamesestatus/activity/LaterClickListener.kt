/*
 * Dialog button listener that does nothing, so the button only closes the dialog.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.content.DialogInterface

internal object LaterClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
