/*
 * Runs a lucky-draw animation on a ring of 14 round avatar views placed inside an inflated layout.
 * A highlight image steps from view to view, each view's background cycles through its own
 * five-bitmap list, and after a random number of seconds everything stops and a listener is told.
 * The constructor picks the run length and step interval and builds the ring. setUserIconBitmap
 * fills the 14 frame lists from supplied icons or bundled drawables and reports gameReady, then
 * startDraw starts the stepping and the countdown. Three java.util.Timer threads count and post
 * messages to one Handler, which makes every view change.
 */
package com.dorsazo.luckdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsazo.hotwindgame.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HappyDeliveryView extends FrameLayout{

    private Context mContext;
    private  View mDefaultView = null;
    private TextView mCaptionView;

    /**
     * Only the length of these arrays is read. Each of the top and bottom rows gets four views and
     * each side column gets three, 14 in all, and every view starts with defoultBitmap.
     */
    private int[] top_bottomImageRes = {R.drawable.touxiang,R.drawable.touxiang,R.drawable.touxiang,R.drawable.touxiang};//上下头像图片数组
    private int[] lift_rightImageRes = {R.drawable.touxiang,R.drawable.touxiang,R.drawable.touxiang};//左右头像图片数组
    /**
     * The ring in stepping order. Index i pairs with totalBms.get(i), and the handler assumes
     * exactly 14 entries.
     */
    private ArrayList<RoundImageView> totalImageViews=new ArrayList<>();//所有头像

    //初始状态图片数组
    private int[] imgRes={R.drawable.tu,R.drawable.tu1,R.drawable.tu2,R.drawable.tu3,R.drawable.tu4};
    /**
     * One array per ring slot, in slot order. Each holds five drawables from a wrapping sequence,
     * starting at a different point per slot, so slots show offset frames at the same foot. Each
     * must keep five entries, since len is taken from imgRes and the padding in addBitmapTobms
     * counts to five.
     */
    private int[] imgRes1 = { R.drawable.tu1, R.drawable.tu2, R.drawable.tu3, R.drawable.tu4, R.drawable.tu5 };
    private int[] imgRes2 = { R.drawable.tu2, R.drawable.tu3, R.drawable.tu4, R.drawable.tu5, R.drawable.tu6 };
    private int[] imgRes3 = { R.drawable.tu3, R.drawable.tu4, R.drawable.tu5, R.drawable.tu6, R.drawable.tu7 };
    private int[] imgRes4 = { R.drawable.tu4, R.drawable.tu5, R.drawable.tu6, R.drawable.tu7, R.drawable.tu8 };
    private int[] imgRes5 = { R.drawable.tu5, R.drawable.tu6, R.drawable.tu7, R.drawable.tu8, R.drawable.tu9 };
    private int[] imgRes6 = { R.drawable.tu6, R.drawable.tu7, R.drawable.tu8, R.drawable.tu9, R.drawable.tu };
    private int[] imgRes7 = { R.drawable.tu7, R.drawable.tu8, R.drawable.tu9, R.drawable.tu, R.drawable.tu1 };
    private int[] imgRes8 = { R.drawable.tu8, R.drawable.tu9, R.drawable.tu, R.drawable.tu1, R.drawable.tu2 };
    private int[] imgRes9 = { R.drawable.tu9, R.drawable.tu, R.drawable.tu1, R.drawable.tu2, R.drawable.tu3 };
    private int[] imgRes10 = { R.drawable.tu, R.drawable.tu1, R.drawable.tu2, R.drawable.tu3, R.drawable.tu4 };
    private int[] imgRes11 = { R.drawable.tu2, R.drawable.tu3, R.drawable.tu4, R.drawable.tu5, R.drawable.tu6 };
    private int[] imgRes12 = { R.drawable.tu5, R.drawable.tu6, R.drawable.tu7, R.drawable.tu8, R.drawable.tu9 };
    private int[] imgRes13 = { R.drawable.tu8, R.drawable.tu9, R.drawable.tu, R.drawable.tu1, R.drawable.tu2 };

    //生成图片的bitmap的集合
    private ArrayList<Bitmap> bms=new ArrayList<Bitmap>();
    /**
     * bms through bms13 are the frame lists for slots 0 to 13. After addUserIcon each holds
     * exactly five bitmaps, which the handler indexes with foot.
     */
    private ArrayList<Bitmap> bms1=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms2=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms3=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms4=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms5=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms6=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms7=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms8=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms9=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms10=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms11=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms12=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> bms13=new ArrayList<Bitmap>();
    //所有背景图片的集合
    private ArrayList<ArrayList<Bitmap>> totalBms=new ArrayList<ArrayList<Bitmap>>();
    //用户头像集合
    private ArrayList<Bitmap> userIconBitmaps=new ArrayList<>();

    /**
     * Field initializers run after the FrameLayout constructor, so getResources() is usable here.
     * defoultBitmap is every view's idle foreground and selectBitmap marks the highlighted one.
     */
    Bitmap defoultBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.touxiang);
    Bitmap selectBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.select);

    /**
     * Static, so the frame index and the highlight position are shared by all instances and
     * survive between them: a new view resumes from where an earlier one stopped. foot stays in
     * 0..len-1 and selectIndex in 0..13.
     */
    private static int foot=0;//每个图片的索引
    private static int selectIndex=0;
    /**
     * Frames per slot, set to imgRes.length (5) at the end of the constructor. foot wraps to 0 on
     * reaching it.
     */
    private int len=0; //一组图片高与索引
    /**
     * Ticks counted by countTask since startDraw, one per second.
     */
    private int countTime=0;

    private LinearLayout topLinearLayout,bottomLinearLayout,leftLinearLayout,rightLinearLayout;
    /**
     * Negative margins pull neighbouring 320-pixel views over each other. -90 on the right of each
     * top or bottom view overlaps the next by 90. Side views get -40 on top, and the right column
     * also gets -25 on its right.
     */
    private int tbRight=-90;//上下头像距离
    private int lrTop=-40;//左右头像距离
    private int rrRight=-25;
    /**
     * Step interval in milliseconds for startTask. The constructor replaces it with a random 175
     * to 184.
     */
    private int speed=180;
    /**
     * Number of countdown ticks before the draw ends. It is random 8 to 14 from the constructor
     * and can be replaced by setDuraTime.
     */
    int totalCount;
    Timer timer=new Timer();
    /**
     * One-shot task that setUserIconBitmap schedules 500 ms after the frame lists are built. It
     * advances foot once (0 becomes 1 on a first run) and posts message 1 so the backgrounds first
     * appear. It runs on the Timer's own thread, so the view change goes through the handler.
     */
    TimerTask task=new TimerTask() {
        @Override
        public void run() {
            foot++;
            if (foot >= len) {
                foot = 0;
            }
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the view. Message 1 shows frame foot on every slot, message 2 highlights slot
     * arg1, and message 3 stops all timers and notifies the listener.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // The fixed count of 14 matches the ring built in addTotalImageViews and the
                    // 14 lists in totalBms. Each list must hold more than foot entries.
                    for (int i1 = 0; i1 < 14; i1++) {
                        totalImageViews.get(i1).setBgBitmap(totalBms.get(i1).get(foot));
                    }
                    break;
                case 2:
                    // Every view is repainted, not only the old and new one. For arg1 = 3, view 3
                    // gets selectBitmap and the other 13 get defoultBitmap.
                    for (int i1 = 0; i1 < 14; i1++) {
                        if(i1==msg.arg1) {
                            totalImageViews.get(msg.arg1).setBitmap(selectBitmap);
                        }else{
                            totalImageViews.get(i1).setBitmap(defoultBitmap);
                        }
                    }
                    break;
                case 3:
                    // Cancelling stops further steps and ticks, but messages already posted to
                    // this handler are still delivered.
                    countTimer.cancel();
                    startTime.cancel();
                    timer.cancel();
                    // The listener is dereferenced without a check, so it must be set before the
                    // countdown ends.
                    mOnStartResultActivityListerner.onStartResultActivityListerner();
                    break;
                default:
                    break;
            }
        }
    };
    Timer startTime=new Timer();
    /**
     * Repeats every speed ms after an 800 ms delay, once startDraw schedules it. It posts the
     * current selectIndex before advancing it, so the first step highlights view 0. When the index
     * wraps back to 0 a lap is complete and foot advances. Backgrounds therefore change once per
     * lap: at speed 180 that is every 14 × 180 = 2520 ms.
     */
    TimerTask startTask=new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 2;
            // arg1 captures the value now, so the increment below does not change which view the
            // handler highlights.
            msg.arg1 = selectIndex;
            handler.sendMessage(msg);
            selectIndex++;
            if (selectIndex>=totalImageViews.size()){
                selectIndex=0;
            }
            Log.d("lk","selectIndex:"+selectIndex);
            if(selectIndex==0) {
                foot++;
                if (foot >= len) {
                    foot = 0;
                }
                Message changeMsg = new Message();
                changeMsg.what = 1;
                handler.sendMessage(changeMsg);
                Log.d("lk","change picture");
            }
        }
    };

    Timer countTimer=new Timer();
    /**
     * Ticks every 1000 ms, starting 800 ms after startDraw. Only the tick where countTime equals
     * totalCount exactly posts message 3. With totalCount 10 that is the tenth tick, about 9.8 s
     * after startDraw.
     */
    TimerTask countTask=new TimerTask() {
        @Override
        public void run() {
            countTime++;
            Log.d("lk","countTime:"+countTime);
            if (countTime==totalCount){
                Message countMsg=new Message();
                countMsg.what=3;
                handler.sendMessage(countMsg);

            }
        }
    };

    public void setPrizeLevel(String prizeLevel){
        // Writes into the centred caption that the constructor adds above the content layout.
        mCaptionView.setText( prizeLevel );
    }

    // Set once the view leaves its window: the timers are cancelled and can't be scheduled again.
    private boolean mDetached = false;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDetached = true;
        countTimer.cancel();
        startTime.cancel();
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Zero keeps the random duration chosen by the constructor; any other value replaces
     * totalCount. Call it before countTime passes the new value, since only an exact match ends
     * the draw.
     */
    public void setDuraTime(int time){
        if( time != 0){
            totalCount = time;
        }
        Log.d( "lk", "totalCount:" + totalCount );
    }

    public HappyDeliveryView(Context context, int recWidth, int recHeight){
        // The content layout fills the view and the caption sits on top, centred and shifted down
        // by a 170-pixel top margin.
        super( context );
        mContext = context;
        mDefaultView = View.inflate( context, R.layout.content_main, null );
        this.addView( mDefaultView, new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ));
        mCaptionView = new TextView( mContext );
        mCaptionView.setTextSize( 44 );
        mCaptionView.setTextColor( Color.WHITE );
        mCaptionView.getPaint().setFakeBoldText( true );
        LayoutParams captionLayout = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        captionLayout.gravity = Gravity.CENTER;
        captionLayout.topMargin = 170;
        this.addView( mCaptionView, captionLayout );

        // randomCommon's upper bound is exclusive, so the run lasts 8 to 14 ticks and the step
        // interval is 175 to 184 ms. With one value requested from a valid range, the array is not
        // null.
        totalCount=randomCommon(8,15 , 1)[0];
        speed=randomCommon(175, 185 , 1)[0];

        // Must run before addTotalImageViews, which adds views into the four containers found
        // here.
        initWidget();//加载布局
        addTotalImageViews();//加入所有图片，上左下右
        // Set here, before any timer can run, to the five frames per slot.
        len=imgRes.length;
    }

    /**
     * Adding order fixes both the stepping order and the slot-to-list pairing. Indices 0 to 3 are
     * the top row in order and 4 to 6 the right column. Indices 7 to 10 are the bottom row
     * reversed and 11 to 13 the left column reversed.
     */
    private void addTotalImageViews(){
        RoundImageView[] imgViews1=addImageView(topLinearLayout, top_bottomImageRes,true,false);
        RoundImageView[] imgViews2=addImageView(rightLinearLayout, lift_rightImageRes,false,true);
        RoundImageView[] imgViews3=addImageView(bottomLinearLayout, top_bottomImageRes,true,false);
        RoundImageView[] imgViews4=addImageView(leftLinearLayout, lift_rightImageRes, false,false);
        for (int i = 0; i < imgViews1.length; i++) {
            totalImageViews.add(imgViews1[i]);
        }
        for (int i = 0; i < imgViews2.length; i++) {
            totalImageViews.add(imgViews2[i]);
        }
        for (int i = imgViews3.length-1; i >=0; i--) {
            totalImageViews.add(imgViews3[i]);
        }
        for (int i = imgViews4.length-1; i >=0; i--) {
            totalImageViews.add(imgViews4[i]);
        }
    }

    public void setUserIconBitmap(ArrayList<Bitmap> bitmaps){
        // A null or empty list falls back to bundled drawables. The listener must already be set,
        // since gameReady is called without a check. A second call throws IllegalStateException
        // from Timer because task is already scheduled.
        if (mDetached) return;
        userIconBitmaps=bitmaps;
        addUserIcon();

        mOnStartResultActivityListerner.gameReady();

        timer.schedule(task, 500);
    }

    private void initWidget() {
        // addImageView adds into these containers, so each id must be found in the inflated
        // content layout.
        topLinearLayout=(LinearLayout) mDefaultView.findViewById(com.dorsazo.roulettegame.R.id.topLinearLayout);
        bottomLinearLayout=(LinearLayout) mDefaultView.findViewById(com.dorsazo.roulettegame.R.id.bottomLinearLayout);
        leftLinearLayout=(LinearLayout) mDefaultView.findViewById(com.dorsazo.roulettegame.R.id.leftLinearLayout);
        rightLinearLayout=(LinearLayout) mDefaultView.findViewById(com.dorsazo.roulettegame.R.id.rightLinearLayout);
    }

    private RoundImageView[] addImageView(LinearLayout linearLayout, int[] imgValues, boolean isTopAndBottom, boolean isRightRoundImage) {
        // Creates one 320×320 view per entry of imgValues, using only its length. It sets the
        // margins, shows defoultBitmap, appends the view to the row and returns the views in the
        // order added. For the right column the margins are set a second time with rrRight added
        // on the right.
        RoundImageView[] imageViews=new RoundImageView[imgValues.length];
        for (int i = 0; i < imageViews.length; i++) {
            RoundImageView imageView=new RoundImageView(mContext);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(320,320);

            if(isTopAndBottom){//上下头像

                layoutParams.setMargins(0, 0, tbRight, 0);//小于0 时应该重写margin参数
            }else{//左右头像
                layoutParams.setMargins(0, lrTop, 0, 0);
                if(isRightRoundImage){
                    layoutParams.setMargins(0, lrTop, rrRight, 0);
                }
            }

            layoutParams.gravity= Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            imageViews[i]=imageView;
            imageViews[i].setBitmap(defoultBitmap);
            linearLayout.addView(imageView);
        }
        return imageViews;
    }

    public void startDraw(){
        // Starts the stepping and the countdown, both after 800 ms. Call it after
        // setUserIconBitmap, because the first completed lap posts message 1, which reads
        // totalBms. A second call throws IllegalStateException, since both tasks are already
        // scheduled.
        if (mDetached) return;
        startTime.schedule(startTask, 800, speed);
        countTimer.schedule(countTask, 800, 1000);
    }

    private void addUserIcon(){
        // With icons, slot k takes icons 5k to 5k+4. Each call receives the field's list at call
        // time, and an earlier call can replace later fields with bundled lists, so the order 0 to
        // 13 matters. Example: with 7 icons, slot 0 gets icons 0 to 4. Slot 1 gets icons 5 and 6
        // plus three bundled frames, and slots 2 to 13 get bundled lists.
        if(userIconBitmaps==null) userIconBitmaps=new ArrayList<>();
        if(userIconBitmaps.size()>0){
            Log.d("lk","addUserIcon step 1");
            addBitmapTobms(bms, 0, 4, 0, imgRes);
            addBitmapTobms(bms1, 5, 9, 1, imgRes1);
            addBitmapTobms(bms2, 10, 14, 2, imgRes2);
            addBitmapTobms(bms3, 15, 19, 3, imgRes3);
            addBitmapTobms(bms4, 20, 24, 4, imgRes4);
            addBitmapTobms(bms5, 25, 29, 5, imgRes5);
            addBitmapTobms(bms6, 30, 34, 6, imgRes6);
            addBitmapTobms(bms7, 35, 39, 7, imgRes7);
            addBitmapTobms(bms8, 40, 44, 8, imgRes8);
            addBitmapTobms(bms9, 45, 49, 9, imgRes9);
            addBitmapTobms(bms10, 50, 54, 10, imgRes10);
            addBitmapTobms(bms11, 55, 59, 11, imgRes11);
            addBitmapTobms(bms12, 60, 64, 12, imgRes12);
            addBitmapTobms(bms13, 65, 69, 13, imgRes13);
        }else{
            Log.d("lk","addUserIcon step 2");
            addLocalUserIconBitmap();
        }
        // Fields are read only now, so totalBms gets the lists as addBitmapTobms may have replaced
        // them, in slot order. Each run appends another 14 entries.
        totalBms.add(bms);
        totalBms.add(bms1);
        totalBms.add(bms2);
        totalBms.add(bms3);
        totalBms.add(bms4);
        totalBms.add(bms5);
        totalBms.add(bms6);
        totalBms.add(bms7);
        totalBms.add(bms8);
        totalBms.add(bms9);
        totalBms.add(bms10);
        totalBms.add(bms11);
        totalBms.add(bms12);
        totalBms.add(bms13);
    }

    private void addLocalUserIconBitmap(){
        // Only empty lists are filled, each from its slot's drawables, so a list that already has
        // frames is kept.
        if(bms==null||bms.size()<=0) bms=setUserBitmap(imgRes);
        if(bms1==null||bms1.size()<=0)bms1=setUserBitmap(imgRes1);
        if(bms2==null||bms2.size()<=0)bms2=setUserBitmap(imgRes2);
        if(bms3==null||bms3.size()<=0)bms3=setUserBitmap(imgRes3);
        if(bms4==null||bms4.size()<=0)bms4=setUserBitmap(imgRes4);
        if(bms5==null||bms5.size()<=0)bms5=setUserBitmap(imgRes5);
        if(bms6==null||bms6.size()<=0)bms6=setUserBitmap(imgRes6);
        if(bms7==null||bms7.size()<=0)bms7=setUserBitmap(imgRes7);
        if(bms8==null||bms8.size()<=0)bms8=setUserBitmap(imgRes8);
        if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
        if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
        if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
        if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
        if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
    }

    private ArrayList<Bitmap> setUserBitmap(int[] resImg){
        // Decodes each resource in array order into a new list, one bitmap per entry.
        ArrayList<Bitmap> data=new ArrayList<Bitmap>();
        for (int i = 0; i < resImg.length; i++) {
            data.add(BitmapFactory.decodeResource(getResources(), resImg[i]));
        }
        return data;
    }

    /**
     * @param minNum 最小值
     * @param maxNum 最大值
     * @param res  生成个数
     * @return 返回随机数数组
     */
    public int[] randomCommon(int minNum,int maxNum,int res){
        int result[] =null;
        int count = res;
        // Returns null when more values are asked for than the range holds, or when maxNum is
        // below minNum.
        if(count>maxNum-minNum+1 || maxNum<minNum){
            return null;
        }else{
            result = new int[count];
        }

        int i =0;
        int tempNum=0;
        while(i<count){
            // Math.random() lies in [0,1), so values span minNum to maxNum-1. For (8,15), a draw
            // of 0.5 gives (int)3.5 = 3, plus 8 = 11.
            tempNum = (int) (Math.random() * (maxNum-minNum)) + minNum;
            boolean flag=true;
            // A candidate equal to any slot of result is rejected and drawn again, so the returned
            // values are distinct.
            for (int j = 0; j < count; j++) {
                if (tempNum==result[j]){
                    flag=false;
                    break;
                }
            }
            if(flag==true){
                result[i]=tempNum;
                i++;
            }
        }
        return result;
    }

    OnStartResultActivityListerner mOnStartResultActivityListerner;
    public void setOnStartResultActivityListerner(OnStartResultActivityListerner listerner){
        mOnStartResultActivityListerner = listerner;
    }
    /**
     * gameReady is called once the frame lists are built. onStartResultActivityListerner is called
     * from the handler after the countdown ends and the timers are cancelled.
     */
    public interface OnStartResultActivityListerner{
        void gameReady();
        void onStartResultActivityListerner();
    }

    //头像处理begin//
    private void addBitmapTobms(ArrayList<Bitmap> list, int startIndex, int endIndex,int indexResource,int[] imgRes){
        Log.d("lk","addUserIcon step 3:"+"start:"+startIndex+"end:"+endIndex+"index:"+indexResource);
        // This local len counts supplied icons and shadows the frame-count field. The imgRes
        // parameter likewise shadows the field and is this slot's own array.
        int len=userIconBitmaps.size();
        // The whole slot comes from icons, taken from indexResource×5 onward. With 12 icons, slot
        // 1 (5 to 9) gets icons 5 to 9 because 12 > 9.
        if(len>endIndex){
            int temp1=indexResource*imgRes.length;
            Log.d("lk","addBitmapTobms userIconBitmaps:"+userIconBitmaps.size());
            int index=0;
            for (int i = 0; i < imgRes.length; i++) {
                int temp2=temp1+i;
                Log.d("lk","addBitmapTobms tempIndex+i:"+temp2);
                list.add(index, userIconBitmaps.get(temp2));
                index++;
            }
        }else if(len>=startIndex&&len<=endIndex){
            // Five frames per slot, matching each resource array's length, so every list ends with
            // five bitmaps.
            int temp1 = 5;
            int temp3=temp1*indexResource;
            int size = len - temp3;
            int first_temp=temp3;
            for (int i = 0; i < size; i++) {
                list.add(i, userIconBitmaps.get(first_temp));
                first_temp++;
            }

            Log.d("size","lenbitmap:"+len);
            int tempSize=list.size();
            for (int i = 0; i < temp1-size; i++) {
                Log.d("size","start  bt.size-1+i:"+(list.size()+i));
                list.add(tempSize+i, BitmapFactory.decodeResource(getResources(), imgRes[i]));
                Log.d("size","end  bt.size():"+(list.size()));
            }

            // No later slot gets icons, so every later empty list is filled with bundled frames
            // here. addUserIcon passes these fields to later calls, which find len below their
            // startIndex and leave them alone. Slot 13 needs no block because no slot follows it.
            if(indexResource==0){
                if(bms1==null||bms1.size()<=0)bms1=setUserBitmap(imgRes1);
                if(bms2==null||bms2.size()<=0)bms2=setUserBitmap(imgRes2);
                if(bms3==null||bms3.size()<=0)bms3=setUserBitmap(imgRes3);
                if(bms4==null||bms4.size()<=0)bms4=setUserBitmap(imgRes4);
                if(bms5==null||bms5.size()<=0)bms5=setUserBitmap(imgRes5);
                if(bms6==null||bms6.size()<=0)bms6=setUserBitmap(imgRes6);
                if(bms7==null||bms7.size()<=0)bms7=setUserBitmap(imgRes7);
                if(bms8==null||bms8.size()<=0)bms8=setUserBitmap(imgRes8);
                if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==1){
                if(bms2==null||bms2.size()<=0)bms2=setUserBitmap(imgRes2);
                if(bms3==null||bms3.size()<=0)bms3=setUserBitmap(imgRes3);
                if(bms4==null||bms4.size()<=0)bms4=setUserBitmap(imgRes4);
                if(bms5==null||bms5.size()<=0)bms5=setUserBitmap(imgRes5);
                if(bms6==null||bms6.size()<=0)bms6=setUserBitmap(imgRes6);
                if(bms7==null||bms7.size()<=0)bms7=setUserBitmap(imgRes7);
                if(bms8==null||bms8.size()<=0)bms8=setUserBitmap(imgRes8);
                if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==2){
                if(bms3==null||bms3.size()<=0)bms3=setUserBitmap(imgRes3);
                if(bms4==null||bms4.size()<=0)bms4=setUserBitmap(imgRes4);
                if(bms5==null||bms5.size()<=0)bms5=setUserBitmap(imgRes5);
                if(bms6==null||bms6.size()<=0)bms6=setUserBitmap(imgRes6);
                if(bms7==null||bms7.size()<=0)bms7=setUserBitmap(imgRes7);
                if(bms8==null||bms8.size()<=0)bms8=setUserBitmap(imgRes8);
                if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==3){
                if(bms4==null||bms4.size()<=0)bms4=setUserBitmap(imgRes4);
                if(bms5==null||bms5.size()<=0)bms5=setUserBitmap(imgRes5);
                if(bms6==null||bms6.size()<=0)bms6=setUserBitmap(imgRes6);
                if(bms7==null||bms7.size()<=0)bms7=setUserBitmap(imgRes7);
                if(bms8==null||bms8.size()<=0)bms8=setUserBitmap(imgRes8);
                if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==4){
                if(bms5==null||bms5.size()<=0)bms5=setUserBitmap(imgRes5);
                if(bms6==null||bms6.size()<=0)bms6=setUserBitmap(imgRes6);
                if(bms7==null||bms7.size()<=0)bms7=setUserBitmap(imgRes7);
                if(bms8==null||bms8.size()<=0)bms8=setUserBitmap(imgRes8);
                if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==5){
                if(bms6==null||bms6.size()<=0)bms6=setUserBitmap(imgRes6);
                if(bms7==null||bms7.size()<=0)bms7=setUserBitmap(imgRes7);
                if(bms8==null||bms8.size()<=0)bms8=setUserBitmap(imgRes8);
                if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==6){
                if(bms7==null||bms7.size()<=0)bms7=setUserBitmap(imgRes7);
                if(bms8==null||bms8.size()<=0)bms8=setUserBitmap(imgRes8);
                if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==7){
                if(bms8==null||bms8.size()<=0)bms8=setUserBitmap(imgRes8);
                if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==8){
                if(bms9==null||bms9.size()<=0)bms9=setUserBitmap(imgRes9);
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==9){
                if(bms10==null||bms10.size()<=0)bms10=setUserBitmap(imgRes10);
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==10){
                if(bms11==null||bms11.size()<=0)bms11=setUserBitmap(imgRes11);
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==11){
                if(bms12==null||bms12.size()<=0)bms12=setUserBitmap(imgRes12);
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
            if(indexResource==12){
                if(bms13==null||bms13.size()<=0)bms13=setUserBitmap(imgRes13);
            }
        }
    }
    //头像处理end//
}
