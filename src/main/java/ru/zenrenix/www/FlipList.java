/*
 * Lays out ParkButton views in pages of rCount rows by cCount columns inside a ViewFlipper. It
 * supports swipe navigation and adds a page counter below. Calls must follow the order
 * startAdding, then addButton for each button, then finishAdding: startAdding creates the flipper
 * and resets the counters, and finishAdding pads the last page, returns to the previously shown
 * page and adds the counter. Touches on the root row and on every button go to one
 * GestureDetector, which moves one page left or right.
 */
package ru.zenrenix.www;

import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.view.ParkButton;

public class FlipList {

    /**
     * Vertical container holding the row with the flipper and, after finishAdding, the page
     * counter.
     */
    private LinearLayout m_list;
    private ViewFlipper viewFlipper;
    /**
     * The page and row that addButton is filling. They are cleared by startAdding and set by
     * addPage and addRow.
     */
    private LinearLayout m_currenPage = null;
    private TableRow m_currentRow = null;
    private GestureDetector m_gestureDetector;
    /**
     * Counts every button added since startAdding, including the invisible padding buttons from
     * finishAdding.
     */
    private int m_btnCount = 0;
    private int m_colCount;
    private int m_rowCount;
    private Context m_context;
    private TextView pageCounter;
    /**
     * Index of the page shown before the last rebuild, so finishAdding can show it again.
     */
    private int lastPage = 0; // номер последней страницы

    public FlipList(Context context, TableRow rootTableRow, boolean bEqualyHeaderRows, int rCount, int cCount){
        m_context = context;
        m_colCount=cCount;
        m_rowCount=rCount;
        rootTableRow.removeAllViews();
        m_list=new LinearLayout(context);
        m_list.setOrientation(LinearLayout.VERTICAL);
        rootTableRow.addView(m_list, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
        m_gestureDetector=new GestureDetector(new FlipGestureDetector());

        rootTableRow.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Consumes the event only when the detector does. Because onDown returns true, the
                // down event is consumed and later move and up events reach the detector.
                if (m_gestureDetector.onTouchEvent(event)) {
                    return true;
                } else {
                    return false;
                }
            }});
    }

    class FlipGestureDetector extends GestureDetector.SimpleOnGestureListener{
        /**
         * Larger than the thresholds in FlipGesture, so a fling on the list must be longer and
         * faster.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        /**
         * Claiming the down event lets the detector receive the rest of the gesture, which it
         * needs to see a fling.
         */
        @Override public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Vertical drift over 250 px cancels the page change.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showNext();
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showPrev();
                }
            }
            catch (Exception e) {
                Logger.error(e);
            }
            return false;
        }
    }

    private void showNext(){
        if(viewFlipper == null)
            return;

        // Stops at the last page with no wrap-around; the counter updates only when the page
        // really changes.
        if(viewFlipper.getDisplayedChild()+1 < viewFlipper.getChildCount()){
            viewFlipper.setInAnimation(m_context, R.anim.slide_in_right);
            viewFlipper.setOutAnimation(m_context, R.anim.slide_out_left);

            viewFlipper.showNext();
            updatePageCounter();
        }
    }

    private void showPrev(){
        if(viewFlipper == null)
            return;

        // Stops at the first page.
        if(viewFlipper.getDisplayedChild()-1 >=0){
            viewFlipper.setInAnimation(m_context, R.anim.slide_in_left);
            viewFlipper.setOutAnimation(m_context, R.anim.slide_out_right);

            viewFlipper.showPrevious();
            updatePageCounter();
        }
    }

    /**
     * Needs viewFlipper, so startAdding must have run.
     */
    private void addPage(){
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        m_currenPage = new LinearLayout(m_context);
        m_currenPage.setOrientation(LinearLayout.VERTICAL);
        viewFlipper.addView(m_currenPage, params);
    }

    private void addRow(){
        // A row can exist only inside a page.
        if (m_currenPage==null)
            return;
        TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);

        params.weight=1;
        // The 3 dp gap is converted to pixels for the current screen density.
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, m_context.getResources().getDisplayMetrics());
        params.bottomMargin=params.topMargin;
        m_currentRow= new TableRow(m_context);
        m_currenPage.addView(m_currentRow, params);
    }

    public void addButton(ParkButton button){
        // A new page starts at each multiple of rows times columns. With 3 rows and 2 columns,
        // buttons 0, 6 and 12 open pages, and buttons 0, 2, 4 and so on open rows.
        if (m_btnCount==0||(m_btnCount%(m_rowCount*m_colCount))==0)
            addPage();

        if (m_btnCount==0||(m_btnCount%(m_colCount))==0)
            addRow();

        // Forwards the button's touches to the shared detector but returns false, so the button
        // still handles its own press.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                m_gestureDetector.onTouchEvent(event);
                return false;
            }});

        TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        params.weight=1;
        params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, m_context.getResources().getDisplayMetrics());
        params.rightMargin=params.leftMargin;
        m_currentRow.addView(button, params);

        m_btnCount++;
    }

    public void finishAdding(){
        // Holds the number of buttons on the last, partly filled page. Example with 3 rows, 2
        // columns and 9 buttons: 9 % 6 = 3 and empty_rows = 3 - 1 = 2. Since 3 % 2 = 1, one
        // invisible button completes the half row and empty_rows drops to 1. One empty row is then
        // added, so the last page keeps the same row heights as the full pages.
        int empty_widgets = m_btnCount % (m_rowCount * m_colCount);
        if(empty_widgets != 0){
            int empty_rows = m_rowCount - empty_widgets/m_colCount;
            if((empty_widgets % m_colCount) != 0){
                empty_rows--;
                for (int i=0;i<(m_colCount-(empty_widgets%m_colCount));i++){
                    ParkButton btn=new ParkButton(m_context);
                    btn.setVisibility(View.INVISIBLE);
                    addButton(btn);
                }
            }
            for (int i=0;i<empty_rows;i++){
                addRow();
            }
        }

        // Steps forward to the page shown before the rebuild and stops at the last page if there
        // are now fewer pages. With lastPage 0 the loop ends at once.
        while(viewFlipper.getDisplayedChild()<viewFlipper.getChildCount()-1){
            if(lastPage == viewFlipper.getDisplayedChild())
                break;
            viewFlipper.showNext();
        }

        // A new counter is made on each finishAdding; the old one was removed with the other views
        // in startAdding.
        pageCounter = new TextView(m_context);
        m_list.addView(pageCounter, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        pageCounter.setGravity(Gravity.RIGHT);
        pageCounter.setPadding(pageCounter.getPaddingLeft(), pageCounter.getPaddingTop(), 5, pageCounter.getPaddingBottom());
        updatePageCounter();
    }

    private void updatePageCounter(){
        if(pageCounter == null)
            return;

        // Shows the page number counting from 1 and the total page count.
        pageCounter.setText(m_context.getString(R.string.s_page)+(viewFlipper.getDisplayedChild()+1)+"/"+viewFlipper.getChildCount());
    }

    public void startAdding() {
        if (viewFlipper != null) {
            // Remembers the page on screen before the old flipper is discarded.
            lastPage = viewFlipper.getDisplayedChild();
        }

        TableRow totalRow=new TableRow(m_context);
        TableRow.LayoutParams totalRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        totalRowLayoutParams.weight=10;

        viewFlipper = new ViewFlipper(m_context);
        totalRow.addView(viewFlipper, totalRowLayoutParams);
        // Removes the old flipper row and the page counter before the new row is added.
        m_list.removeAllViews();
        m_list.addView(totalRow, totalRowLayoutParams);
        m_currenPage = null;
        m_currentRow = null;
        m_btnCount = 0;
    }
}
