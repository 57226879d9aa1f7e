/*
 * Hosts a ScrollOverListView below an inflated header that shows pull-to-refresh and loading
 * state, with a footer that asks for more data. The list reports touches through the
 * OnScrollOverListener callbacks. An upward drag shrinks a visible header, and releasing starts a
 * Timer task that steps mHeaderIncremental and posts WHAT_SET_HEADER_HEIGHT so mUIHandler applies
 * each step on its own thread. Callers learn of footer clicks and bottom pulls through
 * OnPullDownListener.onMore and report progress with the notify methods, each of which posts a
 * message instead of touching views. mHeaderIncremental is shared between the timer thread and the
 * handler, and both synchronize on this view.
 */
package com.android.shuashua.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shuashua.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener
{
    private static final String TAG = "PullDownView";
    /**
     * 手指移动的距离比较小或后退时，放弃移动操作的偏移量
     */
    private static final int START_PULL_DEVIATION = 50;
    
    // 一些关于滑动后headerView显示状态的判断
    private static final int HEADER_VIEW_STATE_IDLE = 0;
    private static final int HEADER_VIEW_STATE_NOT_OVER_HEIGHT = 1;
    private static final int HEADER_VIEW_STATE_OVER_HEIGHT = 2;
    
    // 一些关于消息处理的常量
    private static final int WHAT_DID_LOAD_DATA = 1;
    private static final int WHAT_ON_REFRESH = 2;
    private static final int WHAT_DID_REFRESH = 3;
    private static final int WHAT_SET_HEADER_HEIGHT = 4;
    private static final int WHAT_DID_MORE = 5;
    private static final int WHAT_LOADING_DATA = 6;
    
    /**
     * 隐藏和显示下拉View的时间间隔，以及每次改变的高度
     */
    private static final int AUTO_INCREMENTAL = 10;
    
    /**
     * Static, so every instance shares it; SimpleDateFormat is not thread-safe, and here it is
     * used only inside mUIHandler.handleMessage.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    /**
     * Static and public, so it is shared by every PullDownView; onMotionMove sets it and
     * onMotionUp clears it.
     */
    public static boolean isOnMove= false; 
    
    /**
     * 用于用户下拉ListView时，显示在listView上方的信息
     */
    private TextView mHeaderTextView;
    
    /**
     * 下拉刷新时伴随的滚动条
     */
    private View mHeaderLoadingView;
    
    /**
     * 下拉刷新的时间view
     */
    private TextView mHeaderViewDateView;
    
    /**
     * 下拉刷新view布局，和它的参数
     */
    private View mHeaderView;
    /**
     * This one params object is mutated and reapplied each time; its height field is read as the
     * header's current height.
     */
    private LinearLayout.LayoutParams mHeaderViewParams;
    
    /**
     * HeaderView当前的状态，以及旋转180度的动画
     */
    private int mHeaderViewState = HEADER_VIEW_STATE_IDLE;
    private RotateAnimation mRotateOTo180Animation;
    private RotateAnimation mRotate180To0Animation;
    
    private TextView mFooterTextView;
    private View mFooterLoadingView;
    /**
     * Reaches the list only through showFooterView, and a click on it starts onMore when no fetch
     * is running.
     */
    private View mFooterView;
    
    /**
     * ListView，我们真正的主角
     */
    private ScrollOverListView mListView;
    
    /**
     * 标识用户刷新动作
     */
    private volatile boolean mIsRefreshing;
    
    /**
     * 标识用户提取更多数据动作
     */
    private boolean mIsFetchMoreing;
    
    /**
     * 是否可以自动提取更多
     */
    private boolean mEnableAutoFetchMore;
    
    /**
     * 顶部的头部headerView当前的高度
     */
    private int mHeaderIncremental;
    
    /**
     * HeaderView的默认高度，达到该高度后松开即进入刷新状态
     */
    private static final int DEFAULT_HEADER_VIEW_HEIGHT = 105;
    
    /**
     * 刷新的监听器，包括刷新数据监听和拉出更多监听
     */
    private OnPullDownListener mOnPullDownListener;
    
    /**
     * 设置提取注册监听者
     * 
     * @param listener
     */
    public void setOnPullDownListener(OnPullDownListener listener)
    {
        mOnPullDownListener = listener;
    }
    
    /**
     * Both constructors build the full child hierarchy, so the view is usable straight after
     * inflation or construction.
     */
    public PullDownView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initHeaderViewAndFooterViewAndListView(context);
    }
    
    public PullDownView(Context context)
    {
        super(context);
        initHeaderViewAndFooterViewAndListView(context);
    }
    
    /**
     * 获取ListView对象
     * 
     * @return
     */
    public ListView getListView()
    {
        return mListView;
    }
    
    /**
     * 应该自动提取更多数据 如果想自动提取更多数据，可以在实现OnPullDownListener接口的onMore()方法中启动子线程去提取更多数据， 并且在数据全部获取完成后调用notifyDidMore()方法，通知PullDownView完成提取更多数据的状态，
     * 从而回复到原来的状态
     * 
     * @param index
     *            ：position of the item inclusive of header view.
     */
    public void enableAutoFetchMore(boolean enable, int index)
    {
        // Enabling hands the bottom index to the list; disabling only hides the footer's loading
        // indicator, and the footer itself stays.
        if (enable)
            mListView.setBottomPosition(index);
        else
            mFooterLoadingView.setVisibility(View.GONE);
        mEnableAutoFetchMore = enable;
    }
    
    /**
     * 初始化HeaderView，FooterView和ListView内容
     * 
     * @param context
     */
    public void initHeaderViewAndFooterViewAndListView(Context context)
    {
        // 改变视图为垂直方向
        this.setOrientation(LinearLayout.VERTICAL);
        
        // 添加HeaderView
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.pulldown_header, null);
        // Height starts as WRAP_CONTENT and is replaced by pixel values through setHeaderHeight
        // and the handler.
        mHeaderViewParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Index 0 keeps the header above the list, which is added later.
        this.addView(mHeaderView, 0, mHeaderViewParams);
        mHeaderTextView = (TextView)mHeaderView.findViewById(R.id.pulldown_header_text);
        mHeaderLoadingView = mHeaderView.findViewById(R.id.header_loading_progressbar);
        mHeaderViewDateView = (TextView)mHeaderView.findViewById(R.id.pulldown_header_date);
        
        // 设置header旋转动画
        mRotateOTo180Animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // 250 ms, and fillAfter keeps the final angle once the rotation ends.
        mRotateOTo180Animation.setDuration(250);
        mRotateOTo180Animation.setFillAfter(true);
        mRotate180To0Animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotate180To0Animation.setDuration(250);
        mRotate180To0Animation.setFillAfter(true);
        
        // 添加FooterView
        mFooterView = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
        mFooterTextView = (TextView)mFooterView.findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = mFooterView.findViewById(R.id.pulldown_footer_loading);
        
        mFooterView.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                Log.e(TAG, "onClick(), mIsFetchMoreing == " + mIsFetchMoreing);
                // The flag stops a second click from calling onMore again while a fetch is still
                // running; WHAT_DID_MORE or WHAT_LOADING_DATA clears it.
                if (!mIsFetchMoreing)
                {
                    mIsFetchMoreing = true;
                    mFooterLoadingView.setVisibility(View.VISIBLE);
                    mOnPullDownListener.onMore();
                    Log.e(TAG, "onClick(), mOnPullDownListener.onMore();");
                }
                
            }
        });
        
        // 添加ListView，并且为ListView设置滚动监听器
        mListView = new ScrollOverListView(context);
        mListView.setOnScrollOverListener(this);
        // A cache color hint of 0 is transparent.
        mListView.setCacheColorHint(0);
        addView(mListView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        // A no-op default listener means onMore can be called before setOnPullDownListener is
        // used.
        mOnPullDownListener = new OnPullDownListener()
        {
            
            @Override
            public void onMore()
            {
            }
            
            @Override
            public void onRefresh()
            {
                
            }
        
        };
    }
    
    /**
     * 检查HeaderView状态，设置不同状态的文字提示
     */
    private void checkHeaderViewState()
    {
        if (mHeaderViewParams.height >= DEFAULT_HEADER_VIEW_HEIGHT)
        {
            if (mHeaderViewState != HEADER_VIEW_STATE_OVER_HEIGHT)
            {
                mHeaderViewState = HEADER_VIEW_STATE_OVER_HEIGHT;
                mHeaderTextView.setText("松开可以刷新");
            }
        } 
        else
        {
            if (!(mHeaderViewState == HEADER_VIEW_STATE_NOT_OVER_HEIGHT || mHeaderViewState == HEADER_VIEW_STATE_IDLE))
            {
                mHeaderViewState = HEADER_VIEW_STATE_NOT_OVER_HEIGHT;
                mHeaderTextView.setText("下拉可以刷新");
            }
        }
    }
    
    /**
     * 调整Header view的高度
     * 
     * @param height
     *            ：高度
     */
    private void setHeaderHeight(int height)
    {
        // Keeps mHeaderIncremental equal to the params height; setLayoutParams makes the header
        // lay out again at the new size.
        mHeaderIncremental = height;
        mHeaderViewParams.height = height;
        mHeaderView.setLayoutParams(mHeaderViewParams);
    }
    
    /**
     * 数据加载完毕
     */
    public void notifyDidLoad()
    {
        // Posts instead of changing views directly, so it may be called from a worker thread.
        mUIHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
    }
    
    /**
     * 刷新完毕
     */
    public void notifyDidRefresh()
    {
        mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
    }
    
    /**
     * 提取更多完毕
     */
    public void notifyDidMore(String str)
    {
        // obtainMessage takes a pooled Message; str may be null, which keeps the default footer
        // text.
        Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
        msg.obj = str;
        msg.sendToTarget();
        // WHAT_DID_MORE clears mIsFetchMoreing on the handler thread.
    }
    
    public void notifyLoadingDataView(){
        mUIHandler.sendEmptyMessage(WHAT_LOADING_DATA);
    }
    
    /**
     * Created by a field initializer, so it is bound to the Looper of the thread that constructs
     * the view.
     */
    private Handler mUIHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case WHAT_DID_LOAD_DATA:
                    // Only the params object is changed here, without setLayoutParams or a change
                    // to mHeaderIncremental.
                    mHeaderViewParams.height = 0;
                    mHeaderLoadingView.setVisibility(View.GONE);
                    mHeaderTextView.setText("下拉可以刷新");
                    mHeaderViewDateView = (TextView)mHeaderView.findViewById(R.id.pulldown_header_date);
                    mHeaderViewDateView.setVisibility(View.VISIBLE);
                    mHeaderViewDateView.setText("更新于："+dateFormat.format(new Date(System.currentTimeMillis())));
                    // Adds the footer the first time loaded data fills more than the screen.
                    showFooterView();
                    break;
                case WHAT_ON_REFRESH:
                    // Posted by ShowHeaderViewTask once the header settles at its resting height.
                    mHeaderTextView.setText("刷新...");
                    mHeaderLoadingView.setVisibility(View.VISIBLE);
                    break;
                case WHAT_DID_REFRESH:
                    // Clearing the flag lets the next release at or beyond the default height post
                    // WHAT_ON_REFRESH again.
                    mIsRefreshing = false;
                    mHeaderViewState = HEADER_VIEW_STATE_IDLE;
                    mHeaderLoadingView.setVisibility(View.GONE);
                    mHeaderViewDateView.setText("更新于："+dateFormat.format(new Date(System.currentTimeMillis())));
                    setHeaderHeight(0);
                    showFooterView();
                    break;
                case WHAT_SET_HEADER_HEIGHT:
                    // The lock stops a timer task from changing mHeaderIncremental while its value
                    // is applied.
                    synchronized (PullDownView.this)
                    {
                        setHeaderHeight(mHeaderIncremental);
                    }
                    break;
                
                case WHAT_DID_MORE:
                    Log.e(TAG, "case WHAT_DID_MORE:");
                    mIsFetchMoreing = false;
                    // The default text is restored first, so a null message argument still resets
                    // the footer.
                    mFooterTextView.setText(getResources().getString(R.string.load_more_data));
                    mFooterLoadingView.setVisibility(View.GONE);
                    // A non-null string replaces the footer text. With null, the default
                    // load-more text stays.
                    if(msg.obj != null){
                        String str = (String)msg.obj;
                        mFooterTextView.setText(str);
                        mFooterTextView.setTextColor(getResources().getColor(R.color.ivory_black));
                        mFooterTextView.setVisibility(View.VISIBLE);
                        Log.i(TAG, "case WHAT_DID_MORE: str == "+str);
                    }
                    break;
                case WHAT_LOADING_DATA:
                    // 100 is below DEFAULT_HEADER_VIEW_HEIGHT (105), so a release here gives tmp =
                    // 100 - 105 = -5 in onMotionUp and the header hides in steps of 10 down to 0.
                    setHeaderHeight(100);
                    mIsFetchMoreing = false;
                    mHeaderTextView.setVisibility(View.VISIBLE);
                    mHeaderTextView.setText(getResources().getString(R.string.loading));
                    mHeaderLoadingView.setVisibility(View.VISIBLE);
                    mHeaderViewDateView.setVisibility(View.GONE);
                    mFooterTextView.setVisibility(View.GONE);
                    mFooterLoadingView.setVisibility(View.GONE);
                    break;
                
            }
        }
    };
    
    /**
     * 当ListView顶部时，下拉刷新监听器，为了防止与子元素的OnItemClickListener()冲突，所以从OnTouch()方法中获取移动的距离来判断 当前状态是上移还是下移
     */
    @Override
    public boolean onMotionMove(MotionEvent ev, int delta)
    {
        // Returns true within 50 px of the down point, after the pull-up has finished, and while
        // the header is shrinking; otherwise false.
        boolean res = true;
        isOnMove = true;
        if (!mIsPullUpDone
                && (int)Math.abs(ev.getRawY() - mMotionDownLastY) >= START_PULL_DEVIATION)
        {
            int absPullBottomDelta = Math.abs(delta);
            // Half the drag, rounded up: delta -7 gives ceil(3.5) = 4, so the header shrinks by 4
            // px.
            int absIncremental = (int)Math.ceil(absPullBottomDelta / 2.0);
            if (mHeaderViewParams.height > 0 && delta < 0)
            {// 向上移动做移动操作
                mHeaderIncremental -= absIncremental;
                if (mHeaderIncremental > 0)
                {// 还没移动完，继续移动
                    setHeaderHeight(mHeaderIncremental);
                } else
                {// 移动完毕
                    mHeaderViewState = HEADER_VIEW_STATE_IDLE;
                    mHeaderIncremental = 0;
                    setHeaderHeight(mHeaderIncremental);
                    // Blocks further shrinking until onMotionDown clears the flag on the next
                    // press.
                    mIsPullUpDone = true;
                }
                
            } else
            {
                res = false;
            }
        }
        return res;
    }
    
    /**
     * 当ListView滚动到底部时，又监听到手指向上移动的事件，首先禁止其滚动ListView，然后提取更多数据
     */
    @Override
    public boolean onListViewBottomAndPullUp(int delta)
    {
        // Returns true only when this call starts an onMore fetch.
        boolean res;
        Log.i(TAG, "onListViewBottomAndPullUp(), mEnableAutoFetchMore == "+mEnableAutoFetchMore);
        Log.i(TAG, "onListViewBottomAndPullUp(), mIsFetchMoreing == "+mIsFetchMoreing);
        
        if (mEnableAutoFetchMore && !mIsFetchMoreing)
        {
            Log.i(TAG, "onListViewBottomAndPullUp(int delta). isFillScreenItem() == "+isFillScreenItem());
            // A list that fits on screen does not start load-more.
            if(isFillScreenItem())
            {
                Log.e(TAG, "onListViewBottomAndPullUp(int delta)");
                //设置“加载更多”监听
                mIsFetchMoreing = true;
                mFooterTextView.setText(getResources().getString(R.string.load_more_data));
                mFooterTextView.setTextColor(getResources().getColor(R.color.ivory_black));
                mFooterLoadingView.setVisibility(View.VISIBLE);
                mOnPullDownListener.onMore();
                res = true;
            } else{
                res = false;
            }
        }else{
            Log.i(TAG, "onListViewBottomAndPullUp(), isOnMove == "+isOnMove);
            res = false;
        }
        return res;
    }
    
    private boolean isFillScreenItem(){
        // Example: first 0, last 9 and one footer make last 8 and visible 9; a count of 21 with
        // the footer gives total 20, and 9 < 20 is true. The footer count is subtracted whether or
        // not the footer is on screen.
        int firstVisablePositon = mListView.getFirstVisiblePosition();
        int lastVisablePostion = mListView.getLastVisiblePosition() - mListView.getFooterViewsCount();
        int visableCount = lastVisablePostion - firstVisablePositon + 1;
        int totalCount = mListView.getCount() - mListView.getFooterViewsCount();
        return visableCount < totalCount;
    }
    
    private volatile boolean mIsDown;
    private boolean mIsPullUpDone;
    private float mMotionDownLastY;
    private Timer mTimer;
    
    @Override
    public synchronized boolean onMotionDown(MotionEvent ev)
    {
        // Set under the same lock the timer tasks take, so a running task sees the press on its
        // next tick and cancels itself.
        mIsDown = true;
        mIsPullUpDone = false;
        mMotionDownLastY = ev.getRawY();
        // Returns false, so the press is not consumed here.
        return false;
    }
    
    @Override
    public boolean onMotionUp(MotionEvent ev)
    {
        boolean res = false;
        isOnMove = false;
        mIsDown = false;
        if(mHeaderViewParams.height > 0)
        {
            // Example: a 160 px header gives tmp 55, so ShowHeaderViewTask steps 150, 140 … 110,
            // then 100 is clamped to 105; a 100 px header gives -5 and hides instead.
            int tmp = mHeaderIncremental - DEFAULT_HEADER_VIEW_HEIGHT;
            // Daemon timer; each task cancels itself when done, and the previous timer is
            // cancelled here. The tasks run off the UI thread,
            // so they only change mHeaderIncremental and post WHAT_SET_HEADER_HEIGHT for the
            // handler to apply.
            if (mTimer != null)
                mTimer.cancel();
            mTimer = new Timer(true);
            Timer timer = mTimer;
            if (tmp < 0)
            {// 已经小于默认高度，需要自动隐藏
                timer.scheduleAtFixedRate(new HideHeaderViewTask(), 0, AUTO_INCREMENTAL);
            } else
            {// 自动滚动
                timer.scheduleAtFixedRate(new ShowHeaderViewTask(), 0, AUTO_INCREMENTAL);
            }
            // The release is consumed only when the header was visible.
            res = true;
            
        }
        return res;
    }
    
    /**
     * 显示FootView：让其显示出来即可，其他不做任何改变。
     */
    private void showFooterView()
    {
        // The footer is added at most once, and only when the list overflows the screen. Since
        // API 19 addFooterView wraps the set adapter itself.
        if (mListView.getFooterViewsCount() == 0)
        {
            if(isFillScreenItem())
            {
                mListView.addFooterView(mFooterView);
            }
        }
    }
    
    /**
     * 滚动HeaderView的任务
     */
    class ShowHeaderViewTask extends TimerTask
    {
        /**
         * Runs on the Timer thread every AUTO_INCREMENTAL ms, so it only changes state and posts
         * messages.
         */
        @Override
        public void run()
        {
            synchronized (PullDownView.this)
            {
                // A new press stops the animation and leaves the header at its current height.
                if (mIsDown)
                    cancel();
                else
                {
                    mHeaderIncremental -= AUTO_INCREMENTAL;
                    if (mHeaderIncremental > DEFAULT_HEADER_VIEW_HEIGHT)
                    {
                        mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
                    } else
                    {
                        mHeaderIncremental = DEFAULT_HEADER_VIEW_HEIGHT;
                        mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
                        // Only the first settle posts WHAT_ON_REFRESH; later settles skip it until
                        // WHAT_DID_REFRESH clears mIsRefreshing.
                        if (!mIsRefreshing)
                        {// 回弹后，显示刷新状态
                            mIsRefreshing = true;
                            mUIHandler.sendEmptyMessage(WHAT_ON_REFRESH);
                        }
                        cancel();
                    }
                }
            }
        }
    }
    
    /**
     * 隐藏HeaderView
     */
    class HideHeaderViewTask extends TimerTask
    {
        /**
         * Same tick as ShowHeaderViewTask, but it stops at 0: a 35 px header posts 25, 15, 5, then
         * 0.
         */
        @Override
        public void run()
        {
            synchronized (PullDownView.this)
            {
                if (mIsDown)
                    cancel();
                else
                {
                    mHeaderIncremental -= AUTO_INCREMENTAL;
                    if (mHeaderIncremental > 0)
                        mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
                    else
                    {
                        mHeaderIncremental = 0;
                        mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
                        cancel();
                    }
                }
            }
        }
    }

    /**
     * 刷新和获取更多数据的监听器接口
     */
    public static interface OnPullDownListener
    {
        
        /**
         * 刷新
         */
        public void onRefresh();
        
        /**
         * 提取更多
         */
        public void onMore();
    }
}
