/*
 * Exit prompt that shows a three-column grid of other apps fetched as JSON over the network.
 * onCreate wires Yes, which finishes this screen, and No, which starts SplashActivity. If the
 * network is available, it also calls loadMoreApps. The Volley response is parsed into IdeaItem
 * entries, and only then is the adapter built, so the grid stays empty until a good response
 * arrives. Tapping an entry opens the store listing for its package, and the back key does nothing
 * here.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.Idea.IdeaItem;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.adapter.MoreAppsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppsAdapter.OnItemClickListener {

    public MoreAppsAdapter adapter;
    TextView yesButton;
    TextView noButton;
    private RecyclerView recyclerView;
    private Activity activity;
    private ArrayList<IdeaItem> apps;
    private RequestQueue requestQueue;

    /**
     * The request URL comes from AppUtils.getString under "more_apps_url", with a built-in
     * default.
     */
    private void loadMoreApps() {
        apps = new ArrayList<>();
        StringRequest request = new StringRequest(Request.Method.GET, AppUtils.getString(ExitMoreApp.this, "more_apps_url", "https://moreapps.example/moreapps/apps.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject jsonRootObject = new JSONObject(response);
                    // optJSONArray returns null when the key is absent; jsonArray.length() then
                    // throws, the catch below only prints it, and the grid stays empty.
                    JSONArray jsonArray = jsonRootObject.optJSONArray("WildPhotoEditor");
                    System.out.println("jsonArray -->  " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // optString gives an empty string for a missing field, so an entry is
                        // still added when fields are missing.
                        apps.add(new IdeaItem(jsonObject.optString("name"), jsonObject.optString("logo"), jsonObject.optString("package"), jsonObject.optString("image")));
                    }
                    setupAdapter();
                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        });
        // 60000 ms timeout with one retry; with a backoff multiplier of 1, Volley doubles the
        // timeout to 120000 ms for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        // A new request queue is created on every call and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(request);
    }

    private void setupAdapter() {
        adapter = new MoreAppsAdapter(activity, apps);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes apps, the same list handed to the adapter in setupAdapter.
        String package_name = apps.get(position).getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
        startActivity(intent);
    }

    /**
     * Empty on purpose in effect: the back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvYes:
                finish();
                break;
            // SplashActivity is started without finishing this screen, so it stays on the back
            // stack.
            case R.id.tvNo:
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = ExitMoreApp.this;
        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Half of inline_padding is added on the list's left and right edges.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        // When offline, the toast is shown and loading is skipped, so requestQueue stays null,
        // which onDestroy checks.
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            return;
        }
        loadMoreApps();

    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatcher threads so the queue does not outlive the screen.
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
