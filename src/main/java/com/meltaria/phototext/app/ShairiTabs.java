/*
 * Shows the entries of the title string array as a plain list. A tap hands the entry at the same
 * position in the description array back to the starting activity with RESULT_OK, then the screen
 * closes.
 */
package com.meltaria.phototext.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meltaria.phototext.on.photo.R;

/**
 * The frame screen: lists the verse titles; a tap returns that verse as "result", its lines joined
 * by "-".
 */
public class ShairiTabs extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.title)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent returnIntent = new Intent();
        // Both arrays are read by the same position, so they must stay parallel; a description
        // array shorter than the titles would throw here.
        returnIntent.putExtra("result", getResources().getStringArray(R.array.description)[position]);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
