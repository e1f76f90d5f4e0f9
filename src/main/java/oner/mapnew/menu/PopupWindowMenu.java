/*
 * Builds a popup window with two lists, a prev and a secon menu, each inside a SwipeRefreshLayout
 * and filled from the given string lists. Row taps are forwarded as positions to optional
 * onItemClickListener callbacks. Pull-to-refresh on either list goes through startRefresh, which
 * shows that list's spinner, sets the shared isRefresh flag and calls the caller's refresh
 * listener. The flag allows one refresh at a time across both lists until stopRefresh clears it
 * and both spinners. Callers set the refresh listeners before the user can swipe and display the
 * window through getPopupWindowMenu.
 */
package oner.mapnew.menu;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import oner.mapnew.adapter.PopupWindowAdapter;
import oner.mapnew.ui.R;
import oner.mapnew.utils.CommonUtils;

public class PopupWindowMenu {

    private Context mContext;
    private View mView;

    /**
     * Optional; while it is null, taps on that list do nothing.
     */
    private onItemClickListener mPrevonItemClickListener = null;
    private onItemClickListener mSecononItemClickListener = null;

    /**
     * Kept by reference, so the getters and getMenuSeconSelectedName use the caller's list object,
     * not a copy.
     */
    private List<String> mlistPrev;
    private List<String> mlistSecon;

    private ListView mListViewPrev;
    private ListView mListViewSecon;

    private PopupWindowAdapter mAdapterPrev;
    private PopupWindowAdapter mAdapterSecon;

    private PopupWindow mPopupWindow;

    /**
     * True while a refresh started by startRefresh is running; shared by both lists.
     */
    private boolean isRefresh;

    private SwipeRefreshLayout mSwipeRefreshLayoutPrev;
    private SwipeRefreshLayout mSwipeRefreshLayoutSecon;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListenerPrev;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListenerSecon;

    public PopupWindowMenu(Context context, List<String> listPrev, List<String> listSecon, int width, int height) {

        this.mContext = context;
        this.mlistPrev = listPrev;
        this.mlistSecon = listSecon;

        //get screen size
        int[] size = CommonUtils.getDisplaySize(context);

        mView = LayoutInflater.from(context).inflate(R.layout.popup_window, null);

        // Width is the first getDisplaySize value minus margin1 on both sides, and height is a
        // third of the second value; with 1080, 1920 and a 16 px margin that gives 1048 by 640.
        // The final true makes the window focusable, so it takes key input.
        mPopupWindow = new PopupWindow(
                mView,
                (int) (size[0] - context.getResources().getDimension(R.dimen.margin1) * 2),
                size[1] / 3,
                true
        );

        mPopupWindow.setTouchable(true);

        // getDrawable on a color resource yields a ColorDrawable for the window background.
        mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_menu_background));

        //Initialize the ListView and SwipeRefreshLayout
        initListView();
        initSwipeRefreshLayout();

    }

    /**
     * Initialize both ListViews and their item click handling
     */
    private void initListView() {
        mListViewPrev = (ListView) mView.findViewById(R.id.listview_prevmenu);
        mAdapterPrev = new PopupWindowAdapter(mContext, mlistPrev);
        mListViewPrev.setAdapter(mAdapterPrev);
        // Only the prev list keeps a single checked row; the secon list sets no choice mode.
        mListViewPrev.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mListViewSecon = (ListView) mView.findViewById(R.id.listview_seconmenu);
        mAdapterSecon = new PopupWindowAdapter(mContext, mlistSecon);
        mListViewSecon.setAdapter(mAdapterSecon);

        mListViewPrev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                     if (mPrevonItemClickListener != null) {
                                                         mPrevonItemClickListener.onItemClick(position);
                                                     }
                                                 }
                                             }
        );

        mListViewSecon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                      if (mSecononItemClickListener != null) {
                                                          mSecononItemClickListener.onItemClick(position);
                                                      }
                                                  }
                                              }
        );
    }

    /**
     * Initialize the SwipeRefreshLayout
     */
    private void initSwipeRefreshLayout() {

        // Starts with no refresh running, so the first swipe is accepted.
        setRefresh(false);
        mSwipeRefreshLayoutPrev = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh_prevmenu);
        setSwipeRefreshColor(mSwipeRefreshLayoutPrev);
        mSwipeRefreshLayoutPrev.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reads mOnRefreshListenerPrev when the swipe happens, so a listener set
                        // after construction is still used; 1 selects the prev spinner.
                        startRefresh(mOnRefreshListenerPrev, 1);
                    }
                }
        );

        mSwipeRefreshLayoutSecon = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh_seconmenu);
        setSwipeRefreshColor(mSwipeRefreshLayoutSecon);
        mSwipeRefreshLayoutSecon.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        startRefresh(mOnRefreshListenerSecon, 2);
                    }
                }
        );

    }

    public PopupWindow getPopupWindowMenu() {
        return mPopupWindow;
    }

    public List<String> getListPrev() {
        return mlistPrev;
    }

    public List<String> getListSecon() {
        return mlistSecon;
    }

    public ListView getListViewPrev() {
        return mListViewPrev;
    }

    public ListView getListViewSecon() {
        return mListViewSecon;
    }

    public SwipeRefreshLayout getSwipeRefreshLayoutPrev() {
        return mSwipeRefreshLayoutPrev;
    }

    public SwipeRefreshLayout getSwipeRefreshLayoutSecon() {
        return mSwipeRefreshLayoutSecon;
    }

    public SwipeRefreshLayout.OnRefreshListener getOnRefreshListenerPrev() {
        return mOnRefreshListenerPrev;
    }

    public SwipeRefreshLayout.OnRefreshListener getOnRefreshListenerSecon() {
        return mOnRefreshListenerSecon;
    }

    public PopupWindowAdapter getAdapterPrev() {
        return mAdapterPrev;
    }

    public PopupWindowAdapter getAdapterSecon() {
        return mAdapterSecon;
    }

    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean getRefresh() {
        return isRefresh;
    }

    /**
     *
     * @param onRefreshListener
     * @param position
     */
    public void startRefresh(SwipeRefreshLayout.OnRefreshListener onRefreshListener, int position) {
        // Ignored while another refresh runs. Position 1 shows the prev spinner and 2 the secon
        // spinner; any other value shows neither but still sets the flag and calls the listener. A
        // null listener throws a NullPointerException.
        if (!getRefresh()) { //flag is false
            switch (position) {
                case 1:
                    mSwipeRefreshLayoutPrev.setRefreshing(true);
                    break;
                case 2:
                    mSwipeRefreshLayoutSecon.setRefreshing(true);
                    break;
            }
            setRefresh(true);
            // The flag is set before the callback, so a listener that finishes at once and calls
            // stopRefresh leaves it false.
            onRefreshListener.onRefresh();
        }
    }

    public synchronized void stopRefresh() {
        // Clears the flag and both spinners whichever list started the refresh, so startRefresh
        // accepts the next swipe.
        setRefresh(false);
        mSwipeRefreshLayoutPrev.setRefreshing(false);
        mSwipeRefreshLayoutSecon.setRefreshing(false);
    }


    public String getMenuSeconSelectedName() {
        // -1 means no row is selected; otherwise the position indexes mlistSecon, so adapter
        // positions must match that list's indices.
        int selectedPosition = mAdapterSecon.getSelectedPosition();
        if (selectedPosition != -1) {
            return mlistSecon.get(selectedPosition);
        } else {
            return null;
        }
    }

    /**
     * @param swipeRefreshLayout
     */
    private void setSwipeRefreshColor(SwipeRefreshLayout swipeRefreshLayout) {
        // The spinner cycles through these four color resources.
        swipeRefreshLayout.setColorScheme(
                R.color.lemonchiffon,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     *
     * @param listener
     */
    public void setPrevOnItemClickListener(onItemClickListener listener) {
        mPrevonItemClickListener = listener;
    }

    public void setSeconOnItemClickListener(onItemClickListener listener) {
        mSecononItemClickListener = listener;
    }

    /**
     *
     * @param onRefreshListener
     */
    public void setOnRefreshListenerPrev(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        mOnRefreshListenerPrev = onRefreshListener;
    }

    public void setOnRefreshListenerSecon(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        mOnRefreshListenerSecon = onRefreshListener;
    }

    /**
     * Receives only the row position; callers map it back to their own lists, such as PrevMenu
     * ids.
     */
    public interface onItemClickListener {
        public void onItemClick(int position);
    }

}
