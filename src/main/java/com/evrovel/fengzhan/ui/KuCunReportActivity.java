/*
 * Shows inventory statistics. Setup binds nine counter views, asks KuCunCountViewModel to load
 * counts with the stored token, and fills the counters each time the result LiveData fires. When
 * the result carries a non-empty weekly list, showData builds stock-in and stock-out series, date
 * labels and a three-tick Y axis, then hands them to LineChartView at a size derived from the
 * screen width. Errors from the view model appear as centered toasts.
 */
package com.evrovel.fengzhan.ui;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.KuCunCountBean;
import com.evrovel.fengzhan.utils.DisplayUtils;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.view.LineChartView;
import com.evrovel.fengzhan.viewmodel.KuCunCountViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KuCunReportActivity extends BaseActivity implements View.OnClickListener {
    private KuCunCountViewModel viewModel;
    private TextView tvTitle;

    private LineChartView chartview;

    private  TextView all,today,history,today_chuku,today_out_in_ku,history_out_in_ku,out_of_one_day,out_of_three_day,out_of_seven_day;

    @Override
    public void initData() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("库存统计");

        chartview = findViewById(R.id.chartview);

        all = findViewById(R.id.all);
        today = findViewById(R.id.today);
        history = findViewById(R.id.history);
        today_chuku = findViewById(R.id.today_chuku);
        today_out_in_ku = findViewById(R.id.today_out_in_ku);
        history_out_in_ku = findViewById(R.id.history_out_in_ku);
        out_of_one_day = findViewById(R.id.out_of_one_day);
        out_of_three_day = findViewById(R.id.out_of_three_day);
        out_of_seven_day = findViewById(R.id.out_of_seven_day);

        // NewInstanceFactory builds the view model through its no-argument constructor, and the
        // provider keeps that instance in this activity's ViewModelStore.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(KuCunCountViewModel.class);

        // Observers are attached before the request is sent, so the response is rendered whichever
        // way it arrives.
        initLiveData();
        getKunData();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getResID() {
        return R.layout.activity_ku_cun_report;
    }

    public  void  getKunData(){
        // The token defaults to an empty string when none is stored, and it is passed on
        // unchanged.
        String token = (String) SPUtils.get(this,"token","");
        viewModel.addExpressPartener(token);
    }

    public void initLiveData() {
        viewModel.result.observe(this, new Observer<KuCunCountBean>() {
            @Override
            public void onChanged(KuCunCountBean data) {
                if(data!=null){
                    // Appending "" turns each numeric count into text, because
                    // TextView.setText(int) would treat a bare int as a string resource id.
                    all.setText(data.getTotalIn()+"");
                    today.setText(data.getTodayIn()+"");
                    history.setText(data.getHistoryIn()+"");

                    today_chuku.setText(data.getTodayOut()+"");
                    today_out_in_ku.setText(data.getTodayInOut()+"");
                    history_out_in_ku.setText(data.getHistoryInTodayOut()+"");

                    out_of_one_day.setText(data.getStayOneDay()+"");
                    out_of_three_day.setText(data.getStayThreeDay()+"");
                    out_of_seven_day.setText(data.getStayWeekDay()+"");

                    List<KuCunCountBean.WeekListDTO> weekList = data.getWeekList();
                    // The chart is only redrawn when the week list has entries, so an empty or
                    // missing list leaves the previous chart in place.
                    if(weekList != null && weekList.size()>0){
                        showData(weekList);
                    }


                }
            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }


    private void showData(  List<KuCunCountBean.WeekListDTO> data) {
        // This repeats the caller's check, so showData can also be called directly with an empty
        // list and safely do nothing.
        if(data != null && data.size()>0){


            List<Integer> values = new ArrayList<>();


            List<Integer> chuku = new ArrayList<>();
            List<Integer> ruku = new ArrayList<>();
            List<String> dateList = new ArrayList<>();

            List<Integer> axisDate = new ArrayList<>();

            for (KuCunCountBean.WeekListDTO weekListDTO : data) {
                ruku.add(weekListDTO.getInStock());
                chuku.add(weekListDTO.getOutStock());
                // substring(5) drops the first five characters of countDay, so a yyyy-MM-dd value
                // is labelled as MM-dd. It runs outside the try, so a shorter string would throw
                // here.
                dateList.add(weekListDTO.getCountDay().substring(5));

            }
            try {

                // Stock-in and stock-out counts are merged so that a single sort finds the peak
                // over both lines.
                values.addAll(ruku);
                values.addAll(chuku);
                // The comparator sorts in descending order, so values.get(0) is the largest count
                // of any day in either series.
                Collections.sort(values, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return (int)(o2 - o1);
                    }
                });

                Integer max = values.get(0);

                // A single-digit peak (0–9) gets the fixed ticks 0, 5 and 10.
                if(max.toString().length()<=1){
                    axisDate.add(0);
                    axisDate.add(5);
                    axisDate.add(10);


                }else{
                    // For a peak with n digits this makes n-1 zeros, and prefixing "1" gives
                    // 10^(n-1). For example, 347 has 3 digits, giving "00" and then "100".
                    String format1 = String.format("%1$0" + (max.toString().length() - 1) + "d", 0);

                    String format ="1"+format1;


                    // This rounds the peak up to the next multiple of that power of ten. For
                    // example, 347/100=3, +1 gives 4, so the top is 400 and the ticks are 0, 200
                    // and 400. An exact 300 also becomes 400.
                    int maxLast = (max.intValue() / Integer.parseInt(format) + 1) * Integer.parseInt(format);


                    axisDate.add(0);
                    axisDate.add(maxLast / 2);
                    axisDate.add(maxLast);

                }

                // The chart width is the screen width minus 60dp, and the height is 180dp−30dp,
                // i.e. 150dp in pixels.
                chartview.updateData( ruku,  chuku,
                        dateList,  axisDate,
                        DisplayUtils.getScreenWidthPixels(this)-DisplayUtils.dp2px(this,60), DisplayUtils.dp2px(this,180)-DisplayUtils.dp2px(this,30));



            } catch (Exception e) {
                // Any failure while sorting, formatting or drawing is only logged, and the
                // counters set above stay as they are.
                e.printStackTrace();
            }


        }

    }
}
