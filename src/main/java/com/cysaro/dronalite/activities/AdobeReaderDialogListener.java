/*
 * Dialog click handler that opens the store listing for a PDF reader app and then closes the
 * viewer screen, whichever button was pressed.
 */
package com.cysaro.dronalite.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class AdobeReaderDialogListener implements DialogInterface.OnClickListener{

	final PdfViewerScreen viewer;
	
	public AdobeReaderDialogListener(PdfViewerScreen viewer) {
		this.viewer = viewer;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent appleStoreIntent = new Intent(Intent.ACTION_VIEW);
		try{
			appleStoreIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
			viewer.startActivity(appleStoreIntent);
		}catch(Exception e){
			viewer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
		}
		viewer.finish();
	}
}
