/*
 * Builds a list of sticker file paths from folder names passed in the intent, shows them in a
 * three-column grid and returns the tapped one by broadcast. onCreate fills paths before handing
 * it to the adapter, and the click listener indexes the same list by adapter position, so the list
 * and the adapter must keep one order. The activity finishes right after sending, so one tap picks
 * exactly one sticker.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.adapter.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the sticker files Edit_photo unzipped under ShareUtils.STORAGE_DIR. The folders come as
 * "c1".."c20" ("NO/NO/NO" marks an unused slot), or "sticker_type"="kid" for the kids folder. A
 * tap sends the file's path as an "ACTION_DASH" broadcast, which Edit_photo turns into a sticker.
 */
public class StickerList extends AdBaseActivity {

    private RecyclerView recyclerView;
    /**
     * Filled once in onCreate; its indexes are the adapter positions that itemClickListener uses.
     */
    private ArrayList<String> paths = new ArrayList<>();

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while a view is not bound to an item, for example during a
            // layout change, so such a tap is ignored instead of indexing the list with -1.
            int position = recyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", paths.get(position)));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);

        ArrayList<String> folders = new ArrayList<>();
        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            folders.add("sticker/kids/");
        } else {
            // Each of the keys c1 through c20 is checked, and a missing key (null) or the NO/NO/NO
            // marker is skipped, so gaps in the numbering are allowed.
            for (int i = 1; i <= 20; i++) {
                String folder = getIntent().getStringExtra("c" + i);
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    folders.add(folder);
                }
            }
        }
        // Files of each folder in name order; a folder that is missing adds nothing.
        for (String folder : folders) {
            File[] files = new File(ShareUtils.STORAGE_DIR + folder).listFiles();
            if (files != null) {
                // listFiles gives no fixed order, so sorting by path keeps the grid order the same
                // from run to run.
                Arrays.sort(files);
                for (File file : files) {
                    // Subfolders are skipped; only plain files become grid items.
                    if (file.isFile()) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_sticker);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        GalleryAdapter adapter = new GalleryAdapter(this);
        recyclerView.setAdapter(adapter);
        // GalleryAdapter has no click listener, so each row gets one as it is attached.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // One shared listener can serve every row because it looks up the position when
                // clicked instead of storing it.
                view.setOnClickListener(itemClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // The listener is cleared on detach, so a view waiting to be reused carries none
                // until it is attached again.
                view.setOnClickListener(null);
            }
        });
        // By this point the listener is registered and paths is complete.
        adapter.setPaths(paths);
    }
}
