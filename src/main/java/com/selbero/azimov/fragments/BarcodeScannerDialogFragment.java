package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;

/**
 * Plain stand-in for the camera barcode scanner: the code is typed into a text field, and the
 * result is posted on the bus as a scanned {@link Result}.
 */
public class BarcodeScannerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        // Final so that the click listener can read the typed code.
        final EditText codeET = new EditText( getActivity() );
        codeET.setHint( R.string.game_add_manual_hint );
        return new AlertDialog.Builder( getActivity() )
                .setTitle( R.string.game_add_manual_title )
                .setView( codeET )
                .setPositiveButton( R.string.game_add_manual_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        // Posted as a QR_CODE Result, so subscribers handle typed and scanned
                        // codes alike; the raw bytes and points are null. An empty field still
                        // posts a Result with empty text.
                        BusProvider.getInstance().post( new Result( codeET.getText().toString(), null, null, BarcodeFormat.QR_CODE ) );
                    }
                } )
                .setNegativeButton( R.string.cancel, null )
                .create();
    }
}
