package com.zenvevo.gold.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvevo.gold.R;

/**
 * A dialog with a title, two lines of text, a date and a time picker and two buttons. Callers fill in the
 * parts they use, hide the others and set the buttons' actions.
 */
public class ConfirmDialog extends Dialog {
    public TextView mTitle;
    public View mTitleLine;
    public TextView mText1;
    public TextView mText2;
    public DatePicker mDatePicker;
    public TimePicker mTimePicker;
    public Button mButton1;
    public Button mButton2;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_confirm_dialog);
        mTitle = (TextView) findViewById(R.id.confirm_title);
        mTitleLine = findViewById(R.id.confirm_title_line);
        mText1 = (TextView) findViewById(R.id.confirm_text1);
        mText2 = (TextView) findViewById(R.id.confirm_text2);
        mDatePicker = (DatePicker) findViewById(R.id.confirm_date_picker);
        mTimePicker = (TimePicker) findViewById(R.id.confirm_time_picker);
        mButton1 = (Button) findViewById(R.id.confirm_button1);
        mButton2 = (Button) findViewById(R.id.confirm_button2);
    }
}
