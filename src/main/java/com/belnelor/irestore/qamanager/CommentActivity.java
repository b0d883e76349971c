/*
 * Shows the inspection comment kept in the static Global fields and lets it be edited only while
 * Global.mInspectionCommentstatus is true. onCreate loads the text and locks the field when
 * editing is off. setActionBar then builds a custom title bar whose button, shown only while
 * editing, trims the text, stores it back in Global.mInspectionComment and finishes.
 */
package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belnelor.irestore.qamanager.Application.Global;

/**
 * The comment of the inspection being drafted. It shows Global.mInspectionComment; while
 * Global.mInspectionCommentstatus is true the text can be changed and "Save" writes it back and
 * closes. Leaving with Back keeps the previous comment.
 */
public class CommentActivity extends AppCompatActivity {
    EditText commentText;
    Typeface typeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Loaded before setActionBar runs, because the title and the button there use this
        // typeface.
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");

        commentText = (EditText) findViewById(R.id.comment_text);
        commentText.setTypeface(typeFace);
        if (Global.mInspectionComment != null) {
            commentText.setText(Global.mInspectionComment);
            // Puts the cursor after the last character, so typing continues the stored comment.
            commentText.setSelection(commentText.getText().length());
        }
        if (!Global.mInspectionCommentstatus) {
            // Read-only: the text stays selectable for reading but cannot be edited.
            commentText.setKeyListener(null);
            // Clears the hint, so an empty read-only comment shows no invitation to type.
            commentText.setHint("");
        }
        setActionBar();
    }

    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the view is handed to the action bar as its custom
        // view below.
        View v = inflator.inflate(R.layout.custom_titlebar, null);
        ActionBar mActionBar = getSupportActionBar();
        TextView mTitleTextView = (TextView) v.findViewById(R.id.title);
        mTitleTextView.setText("Comments");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFace);
        Button nextButton = (Button) v.findViewById(R.id.nextBtn);
        nextButton.setTypeface(typeFace);
        nextButton.setText("Save");
        // INVISIBLE rather than GONE keeps the button's space, so the title sits in the same place
        // in both modes.
        nextButton.setVisibility(Global.mInspectionCommentstatus ? View.VISIBLE : View.INVISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed on save, so "  fixed  " is stored as "fixed" and a blank field is stored
                // as "", not null.
                Global.mInspectionComment = commentText.getText().toString().trim();
                finish();
            }
        });
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        // Custom display must be on for the view set below to appear; the default title is
        // switched off so it does not show beside it.
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(v);
    }
}
