/*
 * Shows a titled search screen whose search box only echoes the submitted query in a toast, or
 * shows a prompt when the query is empty; no search is run.
 */
package com.obtarel.whalebird.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

public class SearchActivity extends AppCompatActivity{
    private SearchView searchView;

    private void initSearchView() {
        TitleHeaderBar header = (TitleHeaderBar) findViewById(R.id.yw_title);
        header.setTitleText("搜索");
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if(TextUtils.isEmpty(query)) {
                    Toast.makeText(SearchActivity.this, "请输入查找内容！", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(SearchActivity.this, query, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks each change as handled, so SearchView shows no suggestions
                // while typing.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Runs after setContentView, because the findViewById lookups need the inflated layout.
        initSearchView();
    }
}
