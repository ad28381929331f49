/*
 * Screen for editing the price, duration and date filters on the shared Globals tours request.
 * Seekbar listeners are attached only after Config.get delivers a configuration, because the price
 * text needs its currency symbol. Once attached, they map seekbar progress to a working max price
 * or max days, and the initial positions are then set from the request. The date buttons open a
 * picker that keeps the start date no later than the end date. Apply copies the working values
 * onto the request and Clear resets them; both set hasChanged so DiscoverFragment reloads on
 * resume, while Back leaves the request untouched.
 */
package io.belocal.belocal;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import io.belocal.belocal.api.RequestTours;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Config;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class FiltersActivity extends ActionBarActivity {

    // Constants
    private static int MIN_PRICE = 400;
    /**
     * The max values are also the seekbar maximums; reaching them means no limit, which is stored
     * as 0.
     */
    private static int MAX_PRICE = 2000;

    private static int MIN_DAYS = 3;
    private static int MAX_DAYS = 28;

    // Data
    RequestTours request;
    Config config;
    private int current_max_price = 0;
    private int current_max_days = 0;

    // UI Elements
    TextView textOutputDays;
    TextView textOutputPrice;

    private GregorianCalendar current_start_date;
    private GregorianCalendar current_end_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filters);
        overridePendingTransition(R.xml.fade_in, R.xml.fade_out);

        // Status Bar Coloring
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.theme_status_bar));
        }

        request = Globals.CurrentToursRequest;
        // Apply keeps these until the configuration arrives and the seekbars set them.
        current_max_price = request.max_price;
        current_max_days = request.max_days;

        Button btnApplyFilters = (Button) findViewById(R.id.btnApplyFilters);
        btnApplyFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });

        Button btnClearFilters = (Button) findViewById(R.id.btnClearFilters);
        btnClearFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters();
            }
        });

        // Price SeekBar
        final SeekBar priceSeekbar = (SeekBar) findViewById(R.id.priceSeekbar);
        // Progress runs from 0 to MAX_PRICE; values below MIN_PRICE are raised to MIN_PRICE in
        // updatePriceFilter.
        priceSeekbar.setMax(MAX_PRICE);
        textOutputPrice = (TextView)findViewById(R.id.textOutputPrice);

        // Days SeekBar
        final SeekBar daysSeekbar = (SeekBar) findViewById(R.id.daysSeekbar);
        daysSeekbar.setMax(MAX_DAYS);
        textOutputDays = (TextView)findViewById(R.id.textOutputDays);

        //Get configuration
        Config.get(new Config.OnConfigListener() {
            @Override
            public void onReceive(final Config cfg) {

                config = cfg;

                priceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        updatePriceFilter(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                daysSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        updateDaysFilter(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // Current Filters:
                // Price
                if(request.max_price == -1) {
                    // The listeners are already attached, so these setProgress calls also set the
                    // working values. For example, a request max_price of -1 puts the thumb at
                    // 1000, and Apply would then save 1000, not -1. A value of 0 (no limit) puts
                    // the thumb at 2000.
                    priceSeekbar.setProgress(MAX_PRICE / 2);
                }
                else if(request.max_price == 0) {
                    priceSeekbar.setProgress(MAX_PRICE);
                }
                else {
                    priceSeekbar.setProgress(request.max_price);
                }

                // Days
                if(request.max_days == -1) {
                    // Same mapping for days: -1 gives 14, 0 gives 28, which updateDaysFilter turns
                    // back into 0.
                    daysSeekbar.setProgress(MAX_DAYS / 2);
                }
                else if(request.max_days == 0) {
                    daysSeekbar.setProgress(MAX_DAYS);
                }
                else {
                    daysSeekbar.setProgress(request.max_days);
                }
            }

            // If the configuration fails, no listeners are attached, so moving the seekbars has no
            // effect and Apply writes back the request's own max values copied in onCreate.
            @Override
            public void onError() {

            }
        });

        // Load dates
        current_start_date = request.start_date;
        current_end_date = request.end_date;
        updateDateFilterUI();

        // Animation
        View filtersBox = findViewById(R.id.filtersBox);
        Animation pushIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        filtersBox.startAnimation(pushIn);
    }


    private void updatePriceFilter(int value)
    {
        // Examples: progress 250 becomes 400 and shows the currency symbol plus 400; 2000 becomes
        // 0 and shows "any budget"; 1200 stays 1200.
        if(value < MIN_PRICE) {
            current_max_price = MIN_PRICE;
            textOutputPrice.setText(String.format(getString(R.string.filters_up_to), config.CurrentCurrency.symbol + current_max_price));
        }
        else if(value >= MAX_PRICE){
            current_max_price = 0;
            textOutputPrice.setText(getString(R.string.price_any_budget));
        }
        else  {
            current_max_price = value;
            textOutputPrice.setText(String.format(getString(R.string.filters_up_to), config.CurrentCurrency.symbol + current_max_price));
        }
    }

    private void updateDaysFilter(int value)
    {
        // Examples: progress 1 becomes 3 days, 28 becomes 0 for any number, and 10 stays 10.
        if(value < MIN_DAYS) {
            current_max_days = MIN_DAYS;
            textOutputDays.setText(String.format(getString(R.string.filters_up_to_days), current_max_days));
        }
        else if(value >= MAX_DAYS) {
            current_max_days = 0;
            textOutputDays.setText(getString(R.string.days_any_number));
        }
        else {
            current_max_days = value;
            textOutputDays.setText(String.format(getString(R.string.filters_up_to_days), current_max_days));
        }
    }

    public void showDatePickerDialog(final View v) {

        // Open the date picker and wait for result
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // The listener is attached right after show, before the user can pick a date.
        datePickerFragment.show(getFragmentManager(), "datePicker");
        datePickerFragment.setListener(new DatePickerFragment.OnDateListener() {
            @Override
            public void onDateSet(int year, int month, int day) {

                GregorianCalendar newDate = new GregorianCalendar(year, month, day);
                // v is the tapped button; any view other than btnDateFrom sets the end date.
                if (v.getId() == R.id.btnDateFrom) {

                    // Start Date must be before End Date
                    if(current_end_date != null && current_end_date.compareTo(newDate) == -1) return;
                    current_start_date = newDate;
                }
                else {
                    // End Date must be after Start Date
                    if(current_start_date != null && current_start_date.compareTo(newDate) == 1) return;
                    current_end_date = newDate;
                }

                updateDateFilterUI();
            }
        });
    }

    private void updateDateFilterUI()
    {
        TextView startDate = (TextView) findViewById(R.id.txtDateFrom);
        TextView endDate = (TextView) findViewById(R.id.txtDateTo);

        if (current_start_date != null) {
            startDate.setText(formatDate(current_start_date));
        }
        else {
            startDate.setText(getString(R.string.select_day));
        }

        if (current_end_date != null) {
            endDate.setText(formatDate(current_end_date));
        }
        else {
            // An unset end date shows a dash, while an unset start date shows the select-day
            // prompt.
            endDate.setText("-");
        }
    }

    private String formatDate(GregorianCalendar calendar)
    {
        // Abbreviated month name in the default locale, unpadded day and four-digit year.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
        return format.format(calendar.getTime());
    }

    private void applyFilters()
    {
        request.max_price = current_max_price;
        request.max_days = current_max_days;
        request.start_date = current_start_date;
        request.end_date = current_end_date;
        // hasChanged makes DiscoverFragment scroll to the top and reload on its next resume.
        request.hasChanged = true;

        finish();
        // Called after finish so the fade replaces the default exit animation.
        setExitTransition();
    }

    private void clearFilters()
    {
        // 0 means no limit, the same value the seekbars store at their maximum.
        request.max_price = 0;
        request.max_days = 0;
        request.start_date = null;
        request.end_date = null;
        request.hasChanged = true;

        finish();
        setExitTransition();
    }

    @Override
    public void onBackPressed() {
        // Back sets no values and no hasChanged flag, so the working changes are dropped.
        super.onBackPressed();
        setExitTransition();
    }

    public void setExitTransition()
    {
        overridePendingTransition(R.xml.fade_in, R.xml.fade_out);
    }
}
