/*
 * Lists news items from the static News store through CommonListAct's callbacks, with each list
 * position used directly as a News index. New items are highlighted and show only their header,
 * with body and time hidden. The activity registers itself with News.setNewsListActivity on resume
 * and unregisters only when a pause comes from finishing. Tapping a row hands its position to
 * News.showNews.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.News.News;
import ru.zenrenix.www.Storage.News.NewsItem;
import ru.zenrenix.www.utils.Utils;

public class NewsListAct extends CommonListAct{

    @Override
    protected Object getListItem(int position) {
        return News.getNews(position);
    }

    @Override
    protected int getListCount() {
        return News.getNewsListSize();
    }

    @Override
    protected void onClickItem(int position, View view) {
        News.showNews(position);
    }

    @Override
    protected void configureView(int position, View view) {
        // A missing item shows "-" as its header, and the rest of the row is not touched.
        NewsItem news = (NewsItem) getListItem(position);
        ((TextView)view.findViewById(R.id.tv_text)).setText(news != null ? news.header : "-");

        if(news != null){
            TextView tv = (TextView) view.findViewById(R.id.tv_info);
            // Body and time are hidden while the item is new and shown once it is not. For
            // example, isNew true hides both tv_info and tv_time.
            setViewVisibility(tv, !news.isNew);
            tv.setText(news.body);

            tv = (TextView) view.findViewById(R.id.tv_time);
            setViewVisibility(tv, !news.isNew);
            tv.setText(Utils.unixDate2Text(this, news.changeTimeSec));

            view.setBackgroundResource(news.isNew ? R.drawable.sel_row_blue : R.drawable.sel_row);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        News.setNewsListActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing pause unregisters, so an ordinary pause keeps this instance set in
        // News.
        if(isFinishing()){
            News.setNewsListActivity(null);
        }
    }

    @Override
    protected int getCaptionResource() {
        return R.string.news;
    }

    @Override
    protected int getRowLayoutResource() {
        return R.layout.simple_list_row;
    }

    @Override
    protected int getTextNotDataResource() {
        return R.string.s_not_news;
    }

    public static boolean show(Context c){
        try{
            Intent intent = new Intent(c, NewsListAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            c.startActivity(intent);
            return true;
        } catch(ActivityNotFoundException ex){
            return false;
        }
    }
}
