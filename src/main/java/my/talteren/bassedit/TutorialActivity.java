/*
 * Shows a swipeable tutorial whose slides come from a fixed list of layouts. Skip and Next show on
 * every slide but the last, where Continue replaces them. Leaving through Skip, Continue or back
 * records in SharedInformation that the tutorial should not be shown again.
 */
package my.talteren.bassedit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.jetbrains.annotations.NotNull;

public class TutorialActivity extends AppCompatActivity implements View.OnClickListener {

    SharedInformation sharedInformation;

    private ViewPager tutorialContentViewPager;
    private TextView[] dots;

    // tutorial slide layouts
    private int[] tutorialLayouts = { R.layout.tutorial_slider1,
            R.layout.tutorial_slider2,
            R.layout.tutorial_slider3
    };

    // tutorial navigation
    private TextView tutorialSkipTextView, tutorialNextTextView, tutorialContinueTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        CommonUtils.hideActionBar(getSupportActionBar());
        CommonUtils.setStatusBarColor(getWindow(), SharedInformation.GET_STATUS_BAR_COLOR(this));

        setContentView(R.layout.activity_tutorial);

        sharedInformation = new SharedInformation(this);

        setUpOnCreateViews();

    }

    @Override
    public void onBackPressed() {
        // The flag is stored before the default back handling finishes the activity.
        sharedInformation.setDoShowTutorial(false);
        super.onBackPressed();
    }

    private void setUpOnCreateViews(){

        tutorialContentViewPager = findViewById(R.id.tutorial_content_vp);
        tutorialSkipTextView = findViewById(R.id.tutorial_skip_tv);
        tutorialSkipTextView.setOnClickListener(this);

        tutorialNextTextView = findViewById(R.id.tutorial_next_tv);
        tutorialNextTextView.setOnClickListener(this);

        tutorialContinueTextView = findViewById(R.id.tutorial_continue_tv);
        tutorialContinueTextView.setOnClickListener(this);

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        tutorialContentViewPager.setAdapter(myViewPagerAdapter);
        // The listener runs only when the page changes, so on the first slide the buttons keep the
        // visibility set in the layout.
        tutorialContentViewPager.addOnPageChangeListener(pageChangeListener);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        int prevPos = 0;
        @Override
        public void onPageSelected(int position) {
            // With three layouts, position 2 is the last slide: Next and Skip become GONE and
            // Continue VISIBLE. Positions 0 and 1 get the reverse.
            boolean lastSlideIsActive = position == tutorialLayouts.length - 1;
            int goneOrVisibleState = lastSlideIsActive ?  View.GONE : View.VISIBLE;

            showHideView(tutorialNextTextView, goneOrVisibleState);
            showHideView(tutorialSkipTextView, goneOrVisibleState);
            goneOrVisibleState = lastSlideIsActive ?  View.VISIBLE : View.GONE;
            showHideView(tutorialContinueTextView, goneOrVisibleState);

            prevPos = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private void showHideView(View v, int goneOrVisibleState){
        if(v!=null){
            v.setVisibility(goneOrVisibleState);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // Skip and Continue both store the flag and finish the tutorial.
            case R.id.tutorial_skip_tv:
            case R.id.tutorial_continue_tv:
                launchHomeScreen();
                break;
            case R.id.tutorial_next_tv:
                showNextSlide();
                break;
        }

    }

    private void launchHomeScreen() {
        sharedInformation.setDoShowTutorial(false);
        finish();
    }

    private void showNextSlide() {
        int currentItem = tutorialContentViewPager.getCurrentItem();
        int nextSlidePosition = currentItem+1;
        if(tutorialContentViewPager != null){
            // On the last slide (position 2 of 3), the next position, 3, is not below the length,
            // so nothing happens.
            if(nextSlidePosition<tutorialLayouts.length){
                tutorialContentViewPager.setCurrentItem(nextSlidePosition);
            }
        }
    }

    /**
     * Inflates a fresh view for each page, adds it to the container and returns the view itself as
     * the page key. isViewFromObject can therefore compare by identity, and destroyItem removes
     * that same view.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Taken from the activity when the adapter is built, which happens in onCreate after the
         * layout is set.
         */
        private LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MyViewPagerAdapter() {
        }

        @NotNull
        @Override
        public Object instantiateItem(@NotNull ViewGroup container, int position) {
            View view = layoutInflater.inflate(tutorialLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return (tutorialLayouts != null) ? tutorialLayouts.length : 0;
        }

        @Override
        public boolean isViewFromObject(@NotNull View view, @NotNull Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }

}
