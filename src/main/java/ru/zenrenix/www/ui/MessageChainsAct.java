/*
 * Shows the driver's message chains as a list, with three fixed rows above it (news, the "@" chain
 * and the "0" chain) and a floating add button. update() is the refresh path. It reloads chains
 * from DrvMessages and lets CommonListAct redraw the list through getListCount, getListItem and
 * configureView. It then redraws the fixed rows with the same configureChain helper the list rows
 * use. The activity registers itself with DrvMessages.setUpdateChainListener on each resume and
 * clears that registration only when a pause comes from finishing. Tapping a chain opens its
 * personal conversation, keyed by the chain's opponent id.
 */
package ru.zenrenix.www.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;
import ru.zenrenix.www.Storage.DriverMessage.MessageChain;
import ru.zenrenix.www.Storage.News.News;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.view.FloatingActionButton;

public class MessageChainsAct extends CommonListAct{

    /**
     * Snapshot of chains taken in update(). It stays null until the first update, and getListCount
     * reports zero in that case.
     */
    private ArrayList<MessageChain> chains;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected Object getListItem(int position) {
        return chains.get(position);
    }

    @Override
    protected int getListCount() {
        if(chains != null){
            return chains.size();
        }else{
            return 0;
        }
    }

    @Override
    protected void onClickItem(int position, View view) {
        // The cast relies on getListItem returning an entry of chains. A null entry is skipped, so
        // no conversation opens.
        MessageChain chain = (MessageChain) getListItem(position);
        if(chain != null) {
            DrvMessages.showPersonalMessages(this, chain.opponent);
        }
    }

    @Override
    protected void configureView(int position, View view) {
        MessageChain chain = (MessageChain) getListItem(position);
        if(chain != null){
            configureChain(chain, view);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.message_chains;
    }

    @Override
    protected int getRowLayoutResource() {
        return R.layout.simple_list_row;
    }

    @Override
    protected int getCaptionResource() {
        return R.string.btn_messages;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so DrvMessages has this screen as its chain listener while it
        // is visible.
        DrvMessages.setUpdateChainListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause caused by finishing drops the listener. An ordinary pause, such as another
        // activity opening on top, leaves this instance registered.
        if(isFinishing()){
            DrvMessages.setUpdateChainListener(null);
        }
    }

    @Override
    public void update() {
        try{
            // The snapshot is replaced before super.update() so that the base class sees the new
            // chains through getListCount and getListItem.
            chains = DrvMessages.getMessageChains();
            super.update();

            TextView tv_news = (TextView) findViewById(R.id.message_news);
            String txt = getString(R.string.news);
            int news = News.getUnreadNewsCount();
            // The unread count is appended only when positive, and the row is highlighted in that
            // case. For example, 3 unread gives the news caption followed by "(3)", while 0 leaves
            // the caption bare with the plain background.
            txt += news > 0 ? "(" + news + ")" : "";
            tv_news.setBackgroundResource(news > 0 ? R.drawable.sel_row_blue : R.drawable.sel_row);
            tv_news.setText(txt);

            View view = findViewById(R.id.message_system);
            // The message_system row shows the "@" chain and message_disp shows the "0" chain.
            // These are the same ids their click handlers in init() open.
            MessageChain chain = DrvMessages.getMessageChainOrCreate("@");
            configureChain(chain, view);

            view = findViewById(R.id.message_disp);
            chain = DrvMessages.getMessageChainOrCreate("0");
            configureChain(chain, view);
        }catch (Exception ex){
            Logger.error(ex);
        }
    }

    private void init(){
        // The add button's action is chosen at click time from the server settings. Driver
        // messaging opens the compose screen, all-drivers messaging opens the "*" conversation,
        // and otherwise the "0" conversation opens. Visibility is decided once, here: the button
        // is shown only if one of the two settings is on.
        FloatingActionButton floatAdd = new FloatingActionButton.Builder(this)
                .withDrawable(R.drawable.btn_add)
                .withButtonColor(getResources().getColor(R.color.c_translucent_red))
                .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                .withMargins(0, 0, 16, 16)
                .create();
        floatAdd.showFloatingActionButton();

        floatAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ServerSettings.isDriverMessages()){
                    NewMessageAct.show(MessageChainsAct.this);
                }else if(ServerSettings.isAllDriversMessages()){
                    DrvMessages.showPersonalMessages(MessageChainsAct.this, "*");
                }else{
                    DrvMessages.showPersonalMessages(MessageChainsAct.this, "0");
                }
            }
        });

        floatAdd.setVisibility(ServerSettings.isDriverMessages() || ServerSettings.isAllDriversMessages() ?
            View.VISIBLE : View.GONE);

        findViewById(R.id.message_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsListAct.show(MessageChainsAct.this);
            }
        });

        findViewById(R.id.message_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrvMessages.showPersonalMessages(MessageChainsAct.this, "@");
            }
        });

        findViewById(R.id.message_disp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrvMessages.showPersonalMessages(MessageChainsAct.this, "0");
            }
        });
    }

    /**
     * Fills a row that has tv_text, tv_info and tv_time views, for both list rows and fixed rows.
     * It uses a blue background when the chain has new messages.
     */
    private void configureChain(MessageChain chain, View view){
        ((TextView)view.findViewById(R.id.tv_text)).setText(chain.getTitleRow(this));
        (((TextView)view.findViewById(R.id.tv_info))).setText(chain.getLastText());
        (((TextView)view.findViewById(R.id.tv_time))).setText(chain.getLastTimeStr());
        view.setBackgroundResource(chain.hasNew ? R.drawable.sel_row_blue : R.drawable.sel_row);
    }

    public static void show(Context c){
        Intent intent = new Intent(c, MessageChainsAct.class);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        c.startActivity(intent);
    }
}
