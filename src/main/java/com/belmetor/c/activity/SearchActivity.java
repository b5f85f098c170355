/*
 * Activity where the user types a place name and picks a place from a suggestion list, which is
 * returned to the caller as coordinates and an address. Each non-empty edit of the search box
 * sends a Baidu suggestion request for the city passed in the intent. The answer arrives
 * asynchronously in onGetSuggestionResult, which refills the shared suggestList and refreshes the
 * adapter. The adapter reads mSearchKey to highlight the typed text in each row. A row click sets
 * the result and finishes with the slide-out animation.
 */
package com.belmetor.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.belmetor.c.R;
import com.belmetor.c.bean.GetSuggestion;
import com.belmetor.c.utility.StringUtility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends BaseActivity implements
        OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

    /**
     * Passed to setResult as the result code, not RESULT_OK, so the caller must compare the
     * returned code against 1.
     */
    private static final int CODE_FOR_SEARCH = 1;
    // 搜索相关
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;

    private AutoCompleteTextView mSearchView = null; // 搜索框
    /**
     * Set only when the text is non-empty, so clearing the box keeps the previous key for
     * highlighting.
     */
    private String mSearchKey;// 搜索关键字
    /**
     * Never null after onCreate; an absent or empty "city" extra becomes "" before it is passed to
     * the suggestion option.
     */
    private String mCity;// 城市
    private ListView searchList;
    /**
     * One list instance for the whole activity, shared by reference with the adapter; it is
     * cleared and refilled rather than replaced.
     */
    private ArrayList<GetSuggestion> suggestList;
    private SuggestionAdapter sugAdapter;
    private TextView cancelText;
    private RelativeLayout title_rl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        suggestList = new ArrayList<GetSuggestion>();
        mCity = getIntent().getStringExtra("city");
        if (StringUtility.isNullOrEmpty(mCity))
            mCity = "";
        title_rl = (RelativeLayout) findViewById(R.id.title);
        // Both searches report back to this activity, and both are destroyed in onDestroy.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        mSearchView = ((AutoCompleteTextView) findViewById(R.id.searchkey));
        // Called after mSearchView is assigned because the animation-end task uses it to show the
        // keyboard.
        startTitleAnimation();
        cancelText = ((TextView) findViewById(R.id.cancle));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The same slide transition is used on cancel, on back and after a selection, so
                // the screen always leaves the same way.
                overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.umeng_socialize_slide_out_from_bottom);
            }
        });
        searchList = (ListView) findViewById(R.id.searchlist);
        mSearchView.addTextChangedListener(new TextWatcher() {
            CharSequence temp;

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                Log.i("temp", "temp=" + cs);
                // An empty box sends no request, so the list keeps showing the last results.
                if (cs.length() > 0) {
                    mSearchKey = cs.toString();
                    // One request per edit; no debounce, so several answers may arrive and each
                    // one overwrites the list.
                    mSuggestionSearch
                            .requestSuggestion((new SuggestionSearchOption())
                                    .keyword(cs.toString()).city(mCity));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
                temp = cs;
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }


    private void startTitleAnimation() {
        // Slides the title bar from 200 pixels above its place down to it in 600 ms at constant
        // speed.
        Animation translateAnimation = new TranslateAnimation(0f, 0f, -200f, 0f);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Waits 300 ms after the slide ends and then shows the keyboard on the search box;
                // the task cancels its own timer so it runs once.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mSearchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mSearchView, 0);
                        timer.cancel();
                    }
                };
                timer.schedule(timerTask, 300);
            }
        });
        // The bar is made visible before the animation starts so the slide itself is seen.
        title_rl.setVisibility(View.VISIBLE);
        title_rl.startAnimation(translateAnimation);
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller receives RESULT_CANCELED.
        finish();
        overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.umeng_socialize_slide_out_from_bottom);
    }

    private void showSuggestionList() {
        // The first call creates the adapter and reveals the list; later calls only refresh it.
        if (sugAdapter == null)
        {
            sugAdapter = new SuggestionAdapter(this, suggestList);
            searchList.setAdapter(sugAdapter);
            searchList.setVisibility(View.VISIBLE);
        }
        else
        {
            sugAdapter.refresh(suggestList);
        }
        // The click listener is set again on every call, replacing the previous one.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the "not found" placeholder row has no location
                if (suggestList != null && suggestList.get(position).latlng != null) {
                    Intent intent = new Intent();
                    intent.putExtra("latitude", suggestList.get(position).latlng.latitude);
                    intent.putExtra("longitude", suggestList.get(position).latlng.longitude);
                    intent.putExtra("address", suggestList.get(position).key);
                    // Extras are "latitude" and "longitude" as doubles and "address" as the row's
                    // text.
                    setResult(CODE_FOR_SEARCH, intent);
                    finish();
                    overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.umeng_socialize_slide_out_from_bottom);

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Replaces the list with one placeholder row whose location is null, so a click on it does
     * nothing. For the input abc, the row reads the can_not_found string followed by "abc" in
     * quotes.
     */
    private void noDataFound() {
        suggestList.clear();
        GetSuggestion obj = new GetSuggestion();
        obj.key = getString(R.string.can_not_found) +"\""+ mSearchView.getText().toString()+"\"";
        obj.latlng = null;
        suggestList.add(obj);
        if (sugAdapter == null) {
            sugAdapter = new SuggestionAdapter(this, suggestList);
            searchList.setAdapter(sugAdapter);
            searchList.setVisibility(View.VISIBLE);
        } else {
            sugAdapter.refresh(suggestList);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Only a null response or a null suggestion list gets the placeholder; a list whose
        // entries are all filtered out leaves an empty list instead.
        if (res == null || res.getAllSuggestions() == null) {
            noDataFound();
            return;
        } else {
            suggestList.clear();
            // Runs before filling so the adapter and click listener exist by the time the refresh
            // below runs.
            showSuggestionList();
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                // Entries without text or a point are dropped, so every row added here has a
                // location for the click handler.
                if (info.key == null || info.pt == null)
                    continue;
                GetSuggestion obj = new GetSuggestion();
                obj.key = info.key;
                obj.latlng = info.pt;
                suggestList.add(obj);
            }
            sugAdapter.refresh(suggestList);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // A null result or RESULT_NOT_FOUND shows a toast, NO_ERROR prints and toasts the result,
        // and AMBIGUOUS_KEYWORD and any other error code do nothing.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "no result found", Toast.LENGTH_LONG).show();
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            String string = "result:"+result;
            System.out.println(string);
            Toast.makeText(this, string, Toast.LENGTH_LONG).show();

        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // Only prints the result.
        System.out.println("" + result);

    }

    /**
     * Displays the suggestion rows, with every match of the current search key in each row drawn
     * in green.
     */
    private class SuggestionAdapter extends BaseAdapter {

        private ArrayList<GetSuggestion> sugestList;
        private Context mContext;
        private LayoutInflater mInflater;

        public SuggestionAdapter(Context context, ArrayList<GetSuggestion> suggestList) {
            super();
            this.sugestList = suggestList;
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Callers pass the same list instance they already share, so the reassignment changes
         * nothing in practice and the notify triggers the redraw.
         */
        public void refresh(ArrayList<GetSuggestion> list) {
            this.sugestList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return sugestList.size();
        }

        @Override
        public Object getItem(int position) {
            return sugestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled row views, keeping the TextView in a tag so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.suggestion_item, null);
                holder.keyText = (TextView) convertView
                        .findViewById(R.id.key_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The highlight uses mSearchKey as it is at draw time, so rows drawn after a new
            // keystroke use the newest key.
            SpannableStringBuilder textString = highlight(sugestList.get(position).key, mSearchKey);
            holder.keyText.setText(textString);
            return convertView;
        }

        /**
         * Pattern.quote makes characters such as "(" or "." match literally. Every
         * non-overlapping, case-sensitive occurrence gets its own span. For text "Main St Main"
         * and target "Main", spans cover 0–4 and 8–12.
         */
        public SpannableStringBuilder highlight(String text, String target) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            Pattern p = Pattern.compile(Pattern.quote(target));
            Matcher m = p.matcher(text);
            while (m.find()) {
                // java正则中带的一个高亮显示，TextView就可以显示颜色了
                CharacterStyle span = new ForegroundColorSpan(Color.parseColor("#11891e"));
                // Exclusive at both ends, so text inserted at a span's edge is not colored.
                spannable.setSpan(span, m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        /**
         * Caches the row's text view so recycled rows skip the lookup.
         */
        class ViewHolder {
            private TextView keyText;
        }
    }
}
