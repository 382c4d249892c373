/*
 * Builds a dialog that asks for a file name, prefilled with the given name. Save and Cancel both
 * close it. Save reports back only when the field is not blank, by setting the entered text as the
 * object of the caller's Message and sending that Message to its target handler.
 */
package com.dratavik.ringtoneclip.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.util.StringUtil;

public class FileUploadDialog extends Dialog{
	private EditText mFilename;
	private String mOriginalName;
	private Message mResponse;
	private Context con;

	private int mPreviousSelection;
	
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(StringUtil.isBlank(mFilename.getText().toString())) {
				Toast.makeText(getContext(), con.getResources().getString(R.string.save_edit_hint), Toast.LENGTH_LONG).show();
			} else {
				// The receiver gets the EditText's Editable, not a String, so it should call
				// toString() on obj.
				mResponse.obj = mFilename.getText();
				// A Message can only be sent once; dismissing right away keeps a second tap from
				// sending it again.
				mResponse.sendToTarget();
				dismiss();
			}
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}

	};


	public FileUploadDialog(Context context, String originalName, Message response) {
		super(context, R.style.dialog);
		con = context;
		setContentView(R.layout.file_upload);
		mFilename = (EditText) findViewById(R.id.filename);
		mFilename.setText(originalName);
		mOriginalName = originalName;
		
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(saveListener);
		
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(cancelListener);
		
		mResponse = response;
	}

}
