/*
 * Hosts an ImagePagerFragment as the activity's whole content and hands it this activity's launch
 * extras as its arguments. Each onCreate, re-creation included, replaces whatever the content
 * container holds under the class-name tag.
 */
package com.belmetor.c.photo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.belmetor.c.activity.BaseActivity;

public class ImagePagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String tag = ImagePagerFragment.class.getSimpleName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(getIntent().getExtras());
        ft.replace(android.R.id.content, fragment, tag);
        ft.commit();
    }

}
