/*
 * Loads an Instagram post from the "post_url" preference, shows its media and a caption, lets the
 * user pick, add, edit or delete saved caption messages, and shares the media and caption to the
 * Instagram app. onCreate starts a parse thread. Its success message reaches the main-thread
 * handler, which calls getIgData. getIgData copies the parsed fields from MainUtility's static
 * state into an InstagramData, fills the pager and profile views, and starts background downloads.
 * shareFileToInstagram reads the downloaded bitmaps and video paths, inserts them into MediaStore,
 * caches the resulting URIs in MainUtility and copies the caption to the clipboard. One int,
 * activityMode, records which message screen is active, and the click, key and dialog handlers all
 * read it.
 */
package com.jallabex.seamregram;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallabex.seamregram.utils.InstagramManager;
import com.jallabex.seamregram.utils.MessageAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PostEditActivity extends AppCompatActivity {
    /**
     * Set to the current instance in onCreate. goEditMessage and multiPostAlrim use it as the
     * dialog context, and shareFileToInstagram grants URI permission through it.
     */
    public static PostEditActivity mPostEditActivity;
    private Context mContext;

    /**
     * Codes kept in activityMode. Its starting value of zero matches none of them, so close and
     * back change nothing until btnEidt sets MODE_SELECT_MESSAGE.
     */
    private static int MODE_EDIT_POST = 1000;
    private static int MODE_SELECT_MESSAGE = 1001;
    private static int MODE_MANAGE_MESSAGE = 1002;
    private static int MODE_ADD_MESSAGE = 1003;
    private static int MODE_EDIT_MESSAGE = 1004;

    private int activityMode = 0;
    /**
     * Base caption built in getIgData. btnClearMessage restores it, and a message picked from the
     * list is placed in front of it.
     */
    private String postText = null;
    private String postUserId = null;
    private String postUrl = null;
    private String imagePath = null;
    public Uri videoPath = null;

    /**
     * Number of rows ticked for deletion. preDelMessage sets it to zero, and SetChecked raises or
     * lowers it.
     */
    private static int mDelNum;

    @BindView(R.id.btnAdd)
    ImageButton btnAdd;

    @BindView(R.id.btnShowFlag)
    ImageButton btnShowFlag;

    @BindView(R.id.btnNoFlag)
    ImageButton btnNoFlag;

    @BindView(R.id.layoutProfile)
    RelativeLayout layoutProfile;

    @BindView(R.id.txtProfle)
    TextView txtProfile;

    @BindView(R.id.txtDate)
    TextView txtDate;

    @BindView(R.id.imgProfile)
    ImageView imgProfile;

    @BindView(R.id.layoutAdd)
    RelativeLayout layoutAddMsg;

    @BindView(R.id.btnEditMessage)
    ImageButton btnEditMessage;

    @BindView(R.id.btnDelete)
    ImageButton btnDelete;

    @BindView(R.id.underLine)
    View underline;

    @BindView(R.id.imgNoMsg)
    ImageView imgNoMsg;

    @BindView(R.id.listMessage)
    ListView listViewMsg;

    @BindView(R.id.layoutEditText)
    RelativeLayout layoutEditText;

    @BindView(R.id.layoutContent)
    RelativeLayout layoutContent;

    @BindView(R.id.viewpager)
    ViewPagerCustom viewPager;

    @BindView(R.id.layoutDots)
    LinearLayout layoutDots;

    @BindView(R.id.txtPost)
    TextView txtPost;

    private Dialog msgEditDialog;

    private MessageDB messageDB;
    private static MessageAdapter messageAdapter;
    /**
     * Holds only the nID of the message opened for editing; goAddMessage reads it when the dialog
     * is saved.
     */
    private static MessageDB.MSG_INFO selectItem;

    private ImageView[] dots;
    ViewPagerAdapter pagerAdapter;
    /**
     * True by default. When set, a single-image share captures layoutContent with the profile
     * overlay through printProfileMask, and saveImageToInternalStorage caches the saved URI.
     */
    private boolean withFlag = true;
    private boolean monoContent = true;

    /**
     * Last list read from messageDB. It is re-read before each use by position, so positions
     * follow the database order at that moment.
     */
    private ArrayList<MessageDB.MSG_INFO> MessageList = null;
    private Dialog multiPostDialog;

    InstagramData instagramData;


    int nPermissionDeniedCountNoMoreShow = 0;

    /**
     * Created on the main thread that builds the activity, so getIgData can touch views.
     * IGMN_PARSE_SUCCEEDED from the parse thread started in onCreate triggers getIgData; other
     * codes go to the default handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == InstagramManager.IGMN_PARSE_SUCCEEDED) {
                getIgData();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ButterKnife.bind(this);

        mPostEditActivity = this;
        mContext = this;

        messageDB = new MessageDB(mContext);

        String post_url = MainUtility.getStringPreference(this,"post_url");

        // A MediaPlayer left in ViewPagerAdapter's static field by an earlier screen is stopped
        // and released here, and the field is set to null before the new pager is built.
        if(ViewPagerAdapter.mediaPlayer != null){
            ViewPagerAdapter.mediaPlayer.stop();
            ViewPagerAdapter.mediaPlayer.release();
            ViewPagerAdapter.mediaPlayer = null;
        }

        // With no saved URL, no parse starts and instagramData stays null, so a later share
        // returns at once.
        if (post_url != null) {
            Log.d("SEAM_D", post_url);
            InstagramManager.getInstance().startParseInstagramPostThread(post_url, handler);
        }
    }

    /**
     * Runs on the main thread once the parse succeeds. The list of items to show, arFinal, is
     * chosen in this order: the multi-item list, then the video list if it is not empty, then the
     * image list. For example, a single post with one video gets arFinal = arVideo and hides the
     * flag buttons and profile. The overlay controls stay visible only for a single image, the one
     * case where a share can capture them.
     */
    public void getIgData() {
        instagramData = new InstagramData();

        instagramData.profilePicUrl = MainUtility.mProfilePicUrl;
        instagramData.username = MainUtility.mUsername;
        instagramData.date = MainUtility.getDate(MainUtility.mDate);
        instagramData.arImage = MainUtility.mArImage;
        instagramData.arVideo = MainUtility.mArVideo;
        instagramData.postId = MainUtility.postid;

        if (MainUtility.getMultiContents()) {
            monoContent = false;
            instagramData.arFinal = MainUtility.mArMulti;
            // The static multi list is cleared once it has been taken.
            MainUtility.mArMulti = null;
            btnShowFlag.setVisibility(View.INVISIBLE);
            btnNoFlag.setVisibility(View.INVISIBLE);
            layoutProfile.setVisibility(View.INVISIBLE);
        } else {
            monoContent = true;
            if (MainUtility.mArVideo.size() > 0) {
                instagramData.arFinal = MainUtility.mArVideo;
                btnShowFlag.setVisibility(View.INVISIBLE);
                btnNoFlag.setVisibility(View.INVISIBLE);
                layoutProfile.setVisibility(View.INVISIBLE);
            } else {
                instagramData.arFinal = MainUtility.mArImage;

                btnShowFlag.setVisibility(View.VISIBLE);
                btnNoFlag.setVisibility(View.VISIBLE);
                layoutProfile.setVisibility(View.VISIBLE);
            }
        }

        pagerAdapter = new ViewPagerAdapter(PostEditActivity.this, instagramData);
        viewPager.setAdapter(pagerAdapter);

        new LoadImageTask(imgProfile, true).execute(instagramData.profilePicUrl);
        txtProfile.setText(instagramData.username);
        txtDate.setText(instagramData.date);

        // Example: username "abc", postId "X1" and message "hi" give "#regrambyseam
        // @abc\n[X1]\n\n--\n\nhi".
        postText = "#regrambyseam " + "@" + instagramData.username + "\n[" + instagramData.postId + "]\n\n--\n\n" + MainUtility.mMessage;
        txtPost.setText(postText);

        initDots();

        // Clears the cached bitmaps, video paths, saved URIs and the saved-post flag before any
        // download starts. Without this, the share's completeness check would count items from an
        // earlier post, and the save methods would return that post's URIs.
        MainUtility.initImgBitmap();
        MainUtility.initVidPath();
        MainUtility.setOriginalPost(false);
        MainUtility.initImageMediaUri();
        MainUtility.initVideoMediaUri();
        MainUtility.initMultiMediaUri();

        // A single post downloads only its first video or first image. A multi post sends each URL
        // containing "mp4" to LoadVideoTask and every other URL to DownloadImgTask. The share
        // later takes bitmaps and video paths by their own running counters in arFinal order.
        if (!MainUtility.getMultiContents()) {
            if (instagramData.arVideo.size() > 0) {
                new LoadVideoTask(mContext).execute(instagramData.arVideo.get(0));
            } else {
                new DownloadImgTask().execute(instagramData.arImage.get(0));
            }
        } else {
            for (int i = 0; i < instagramData.arFinal.size(); i++) {
                if (instagramData.arFinal.get(i).indexOf("mp4") < 0) {
                    new DownloadImgTask().execute(instagramData.arFinal.get(i));
                } else {
                    new LoadVideoTask(mContext).execute(instagramData.arFinal.get(i));
                }
            }
        }
    }

    /**
     * Share chooses video whenever MainUtility.mArVideo is not empty. For a multi post,
     * shareFileToInstagram ignores that choice and saves every item.
     */
    @OnClick({R.id.btnClearMessage, R.id.btnClose, R.id.btnEidt, R.id.btnEditMessage, R.id.btnAdd, R.id.btnShowFlag, R.id.btnNoFlag, R.id.btnDelete, R.id.btnShare, R.id.btnBack})
    public void onClickEvent(final View v) {
        switch (v.getId()) {
            default:
                break;

            case R.id.btnClearMessage:
                txtPost.setText(postText);
                break;

            case R.id.btnShowFlag:
                showProfileFlag(true);
                break;

            case R.id.btnNoFlag:
                showProfileFlag(false);
                break;

            // In select mode this hides the message panel. In manage mode setListEditMode(false)
            // returns the list to select mode.
            case R.id.btnClose:
                if (activityMode == MODE_SELECT_MESSAGE) {
                    layoutEditText.setVisibility(View.GONE);
                } else if (activityMode == MODE_MANAGE_MESSAGE) {
                    setListEditMode(false);
                }
                break;

            case R.id.btnEidt:
                activityMode = MODE_SELECT_MESSAGE;
                layoutEditText.setVisibility(View.VISIBLE);
                InitListView();
                break;

            case R.id.btnEditMessage:
                setListEditMode(true);
                break;

            // Position 0 is passed but not read, since goEditMessage reads the position only in
            // MODE_EDIT_MESSAGE.
            case R.id.btnAdd:
                activityMode = MODE_ADD_MESSAGE;
                goEditMessage(0);
                break;

            case R.id.btnDelete:
                delMessage();
                break;

            case R.id.btnShare:
                if (MainUtility.mArVideo.size() > 0) {
                    shareFileToInstagram(true);
                } else {
                    shareFileToInstagram(false);
                }
                break;

            case R.id.btnBack:
                startActivity(new Intent(PostEditActivity.this, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * Adds one dot per pager page, with pixel margins of 8 on the left and 15 on the right. The
     * dots are hidden when there is one page or none. At least one page is needed, because dots[0]
     * is then lit.
     */
    private void initDots() {
        final int dotsCount = pagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_off));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 15, 0);

            layoutDots.addView(dots[i], params);
        }

        if (dotsCount <= 1) {
            layoutDots.setVisibility(View.INVISIBLE);
        }

        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_on));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Turns every dot off, then lights the selected one. position runs from 0 to dotsCount
            // - 1.
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_off));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_on));

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Back is always consumed, so it never closes the activity; only btnBack leaves, by starting
     * MainActivity. The checks run in order. For example, manage mode calls setListEditMode(false)
     * and ends in select mode. While the edit dialog is shown, that dialog's own key listener
     * handles back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activityMode == MODE_SELECT_MESSAGE) {
                layoutEditText.setVisibility(View.GONE);
            }
            if (activityMode == MODE_ADD_MESSAGE || activityMode == MODE_EDIT_MESSAGE) {
                msgEditDialog.dismiss();
                activityMode = MODE_SELECT_MESSAGE;
            }
            if (activityMode == MODE_MANAGE_MESSAGE) {
                setListEditMode(false);
                activityMode = MODE_SELECT_MESSAGE;
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Treats the two buttons as a radio pair: swaps their images, shows or hides the profile
     * overlay and sets withFlag.
     */
    private void showProfileFlag(boolean flag) {
        if (flag) {
            btnShowFlag.setImageResource(R.drawable.mark_on);
            btnNoFlag.setImageResource(R.drawable.nomark_off);
            layoutProfile.setVisibility(View.VISIBLE);
            withFlag = true;
        } else {
            btnShowFlag.setImageResource(R.drawable.mark_off);
            btnNoFlag.setImageResource(R.drawable.nomark_on);
            layoutProfile.setVisibility(View.INVISIBLE);
            withFlag = false;
        }
    }

    /**
     * A null list shows the no-message image. In select mode, a tap places the row's text in front
     * of the base caption: "Nice" gives "Nice\n\n#regrambyseam ...". The panel then closes and the
     * mode becomes MODE_EDIT_POST. In manage mode, a tap opens the edit dialog for row i. Long
     * taps are consumed without any action.
     */
    public void InitListView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        MessageList = messageDB.getMessageList();

        if (MessageList != null) {
            listViewMsg.setVisibility(View.VISIBLE);
            imgNoMsg.setVisibility(View.INVISIBLE);
            messageAdapter = new MessageAdapter(getApplicationContext(), MessageList);
            listViewMsg.setAdapter(messageAdapter);
        } else {
            listViewMsg.setVisibility(View.INVISIBLE);
            imgNoMsg.setVisibility(View.VISIBLE);
        }

        listViewMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's text is read through the view holder stored in the row's tag.
                MessageAdapter.ViewHolder holder = (MessageAdapter.ViewHolder) view.getTag();
                if (activityMode == MODE_SELECT_MESSAGE) {
                    String msg = holder.txtMessage.getText().toString();
                    txtPost.setText(msg + "\n\n" + postText);
                    layoutEditText.setVisibility(View.GONE);
                    activityMode = MODE_EDIT_POST;
                } else if (activityMode == MODE_MANAGE_MESSAGE) {
                    activityMode = MODE_EDIT_MESSAGE;
                    goEditMessage(i);
                }
            }
        });

        listViewMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return true;
            }
        });
    }

    /**
     * Rebuilds the adapter from the database after an add, edit or delete. A null list also
     * removes the adapter, so stale rows are not left on screen.
     */
    private void refreshMessage() {
        ArrayList<MessageDB.MSG_INFO> temp = messageDB.getMessageList();
        MessageAdapter theAdapter;

        if (temp != null) {
            listViewMsg.setVisibility(View.VISIBLE);
            imgNoMsg.setVisibility(View.INVISIBLE);
            theAdapter = new MessageAdapter(PostEditActivity.this, temp);
            listViewMsg.setAdapter(theAdapter);
        } else {
            listViewMsg.setVisibility(View.INVISIBLE);
            imgNoMsg.setVisibility(View.VISIBLE);
            listViewMsg.setAdapter(null);
        }
    }

    /**
     * The view passed in must sit inside a RelativeLayout row that is a direct child of the
     * ListView, because both casts depend on that. The checked state is stored by list position in
     * MessageAdapter's static map, which delMessage reads. Example: ticking two rows makes mDelNum
     * 2, unticking one leaves 1 and keeps delete visible, and unticking the other reaches 0 and
     * hides delete.
     */
    public void SetChecked(View view) {
        RelativeLayout vwParentRow = (RelativeLayout) view.getParent();
        CheckBox chkBox = (CheckBox) vwParentRow.findViewById(R.id.chkDelete);
        ListView list = ((ListView) vwParentRow.getParent());
        int pos = list.getPositionForView(vwParentRow);
        chkBox.toggle();

        MessageAdapter.getIsSelected().put(pos, chkBox.isChecked());

        if (chkBox.isChecked()) {
            mDelNum++;
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            if (--mDelNum <= 0) btnDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * preDelMessage runs first so that ticks and the count start over on each switch. When the
     * database list is null, the mode and buttons stay as they were and only the empty image
     * shows.
     */
    private void setListEditMode(boolean edit) {
        preDelMessage();

        ArrayList<MessageDB.MSG_INFO> temp = messageDB.getMessageList();
        MessageAdapter theAdapter;

        if (temp != null) {
            listViewMsg.setVisibility(View.VISIBLE);
            imgNoMsg.setVisibility(View.INVISIBLE);
            theAdapter = new MessageAdapter(PostEditActivity.this, temp);
            if (edit) {
                activityMode = MODE_MANAGE_MESSAGE;
                MessageAdapter.editMode = true;
                btnEditMessage.setVisibility(View.INVISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
                layoutAddMsg.setVisibility(View.GONE);
                underline.setVisibility(View.GONE);
            } else {
                activityMode = MODE_SELECT_MESSAGE;
                MessageAdapter.editMode = false;
                btnEditMessage.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.INVISIBLE);
                layoutAddMsg.setVisibility(View.VISIBLE);
                underline.setVisibility(View.VISIBLE);
            }
            listViewMsg.setAdapter(theAdapter);
        } else {
            listViewMsg.setVisibility(View.INVISIBLE);
            imgNoMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new dialog on each call, with save and cancel sharing one ButtonListener. In edit
     * mode the list is re-read and the text is pre-filled from row pos, so pos must be valid for
     * that fresh list. Touching outside does not close the dialog; back dismisses it and returns
     * the mode from edit to manage, or from add to select.
     */
    private void goEditMessage(int pos) {
        msgEditDialog = new Dialog(PostEditActivity.mPostEditActivity, R.style.Dialog);
        msgEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgEditDialog.setContentView(R.layout.view_editmessage);

        ImageButton save = (ImageButton) msgEditDialog.findViewById(R.id.btnSave);
        ImageButton cancel = (ImageButton) msgEditDialog.findViewById(R.id.btnCancel);

        ButtonListener btnListener = new ButtonListener();
        cancel.setOnClickListener(btnListener);
        save.setOnClickListener(btnListener);

        if (activityMode == MODE_EDIT_MESSAGE) {
            EditText edtMsg = msgEditDialog.findViewById(R.id.editMessage);
            selectItem = new MessageDB.MSG_INFO();
            MessageList = messageDB.getMessageList();
            // The row's record id as the list holds it, which stays right after deletes.
            selectItem.nID = MessageList.get(pos).nID;
            edtMsg.setText(MessageList.get(pos).message);
        }

        msgEditDialog.setCanceledOnTouchOutside(false);
        msgEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    msgEditDialog.dismiss();
                    if (activityMode == MODE_EDIT_MESSAGE) {
                        activityMode = MODE_MANAGE_MESSAGE;
                    } else if (activityMode == MODE_ADD_MESSAGE) {
                        activityMode = MODE_SELECT_MESSAGE;
                    }
                }
                return true;
            }
        });

        if (msgEditDialog != null && msgEditDialog.isShowing()) {
            return;
        }
        msgEditDialog.show();
    }

    /**
     * Reads the text from the dialog's EditText, which can still be read after dismiss. Add mode
     * inserts a new record. Edit mode updates the record with selectItem.nID. Any other mode saves
     * nothing. Empty text is stored as it is. Both branches open their own MessageDB, which hides
     * the field of the same name.
     */
    private void goAddMessage() {
        EditText edtMsg = msgEditDialog.findViewById(R.id.editMessage);
        String msg = edtMsg.getText().toString();
        MessageDB.MSG_INFO tmpItem = new MessageDB.MSG_INFO();
        tmpItem.message = msg;

        if (activityMode == MODE_ADD_MESSAGE) {
            activityMode = MODE_SELECT_MESSAGE;
            MessageDB messageDB = new MessageDB(PostEditActivity.this);
            messageDB.addMessage(tmpItem);
            refreshMessage();
        } else if (activityMode == MODE_EDIT_MESSAGE) {
            activityMode = MODE_MANAGE_MESSAGE;
            tmpItem.nID = selectItem.nID;
            MessageDB messageDB = new MessageDB(PostEditActivity.this);
            messageDB.updateMessage(tmpItem);
            refreshMessage();
        }
    }


    /**
     * Cancel returns the mode the same way back does in the dialog. Save dismisses first, then
     * saves. onTouch returns false, so touches pass through.
     */
    class ButtonListener implements View.OnClickListener, View.OnTouchListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnCancel) {
                if (activityMode == MODE_EDIT_MESSAGE) {
                    activityMode = MODE_MANAGE_MESSAGE;
                } else if (activityMode == MODE_ADD_MESSAGE) {
                    activityMode = MODE_SELECT_MESSAGE;
                }
                msgEditDialog.dismiss();
            } else if (view.getId() == R.id.btnSave) {
                msgEditDialog.dismiss();
                goAddMessage();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    }

    /**
     * Calls initCheckBox on a fresh adapter and sets mDelNum to zero before edit mode starts or
     * ends. When there are no messages, a toast is shown and the list is left as it was.
     */
    public void preDelMessage() {
        MessageList = messageDB.getMessageList();

        if (MessageList != null) {
            MessageAdapter adapter = new MessageAdapter(PostEditActivity.this, MessageList);
            adapter.initCheckBox();
            mDelNum = 0;
            MessageList = messageDB.getMessageList();
            if (MessageList != null) listViewMsg.setAdapter(adapter);
        } else {
            Toast.makeText(PostEditActivity.this, getText(R.string.no_saved_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores the select-mode buttons, then deletes each row of the fresh list whose position is
     * ticked in the static map. Example: rows [A, B, C] with positions 0 and 2 ticked delete A and
     * C by nID. This works only if the list order has not changed since the boxes were ticked.
     */
    private void delMessage() {
        activityMode = MODE_SELECT_MESSAGE;
        btnEditMessage.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.INVISIBLE);
        layoutAddMsg.setVisibility(View.VISIBLE);
        underline.setVisibility(View.VISIBLE);

        MessageAdapter.editMode = false;

        MessageDB messageDB = new MessageDB(PostEditActivity.this);
        MessageList = messageDB.getMessageList();

        for (int i = 0; i < MessageList.size(); i++) {
            if (MessageAdapter.getIsSelected().get(i)) {
                messageDB.delMessage(MessageList.get(i).nID);
            }
        }

        refreshMessage();
    }

    /**
     * The first share of a post writes a new image named by the current time in milliseconds; a
     * failed write returns null. Once the post is marked saved, the cached URIs are returned
     * instead.
     */
    public Uri saveImageToInternalStorage(Bitmap bitmap, int index) {
        Uri uri = null;
        if (!MainUtility.getOriginalPost()) {
            String now = String.valueOf(System.currentTimeMillis());
            try {
                uri = saveImage(bitmap, now);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Single posts cache only the overlay capture and mark the post saved at once; a plain
            // image is saved afresh on each share. Multi posts mark it only after the last index
            // (index 2 of 3 items), so a share loop must reach the end before later shares reuse
            // the cached URIs.
            if (!MainUtility.getMultiContents()) {
                if (withFlag) {
                    MainUtility.setImageMediaUri(uri);
                    MainUtility.setOriginalPost(true);
                }
            } else {
                MainUtility.setMultiMediaUri(uri);
                if (index == instagramData.arFinal.size() - 1) {
                    MainUtility.setOriginalPost(true);
                }
            }
        } else {
            if (!MainUtility.getMultiContents()) {
                // Without the overlay a fresh copy of the bitmap is inserted on every share. With
                // it, the URI of the cached capture is returned.
                if (!withFlag) {
                    String imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "seamregram", "Description");
                    uri = Uri.parse(imageUrl);
                } else {
                    uri = MainUtility.getImageMediaUri(index);
                }
            } else {
                uri = MainUtility.getMultiMediaUri(index);
            }
        }

        return uri;
    }

    /**
     * On Android Q and later, inserts a MediaStore row under DCIM/SeamRegram and writes the bitmap
     * into it as a PNG; the quality of 100 has no effect on lossless PNG. A failure while writing
     * is re-thrown as an IOException. On earlier versions insertImage is used with a fixed title,
     * and fileName is ignored.
     */
    private Uri saveImage(Bitmap bmpImage, String fileName) throws IOException {
        OutputStream fos;
        Uri imageUri = null;
        ContentResolver resolver = mContext.getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/SeamRegram");
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);
            try {
                bmpImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else {
            String imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bmpImage, "seamregram", "Description");
            imageUri = Uri.parse(imageUrl);
        }

        return imageUri;
    }

    /**
     * Registers the file path already on disk in the DATA column instead of copying the video's
     * bytes. A single video marks the post saved at once. A multi post marks it saved only at its
     * last index. Later calls return the cached URIs.
     */
    private Uri saveVideoToInternalStorage(String filePath, int index) {
        Uri videoUri = null;

        if (!MainUtility.getOriginalPost()) {
            ContentValues cv = new ContentValues(3);
            cv.put(MediaStore.Video.Media.TITLE, "seamVideo");
            cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            cv.put(MediaStore.Video.Media.DATA, filePath);
            videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);

            if (!MainUtility.getMultiContents()) {
                MainUtility.setVideoMediaUri(videoUri);
                MainUtility.setOriginalPost(true);
            } else {
                MainUtility.setMultiMediaUri(videoUri);
                if (index == instagramData.arFinal.size() - 1) {
                    MainUtility.setOriginalPost(true);
                }
            }
        } else {
            if (!MainUtility.getMultiContents()) {
                videoUri = MainUtility.getVideoMediaUri(index);
            } else {
                videoUri = MainUtility.getMultiMediaUri(index);
            }
        }

        return videoUri;
    }

    /**
     * Downloads and decodes the image on a background thread; any exception yields null. The
     * result is passed to MainUtility on the main thread.
     */
    private class DownloadImgTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download keeps no bitmap, so nothing missing is shared.
            if (bitmap != null) MainUtility.setImgBitmap(bitmap);
        }
    }

    /**
     * For a single item, the saved URI is sent by ACTION_SEND to the Instagram package, and that
     * package is granted read access. For a multi post, every item is saved in arFinal order with
     * separate image and video counters. Example: [img, mp4, img] saves image 0 at i=0, video 0 at
     * i=1 and image 1 at i=2. The post is marked saved at i=2, and a dialog then offers to open
     * Instagram. Unless the method returns early, the caption is always copied to the clipboard.
     */
    private void shareFileToInstagram(boolean videoFlag) {
        boolean originFlag = MainUtility.getMultiContents();
        Uri uri;
        int j = 0;
        int k = 0;

        // Until every item of the post has downloaded there is nothing whole to share.
        if (instagramData == null || MainUtility.getImgBitmap().size() + MainUtility.getVidPath().size() < instagramData.arFinal.size()) return;

        if (!originFlag) {
            if (videoFlag) {
                uri = saveVideoToInternalStorage(MainUtility.getVidPath().get(0), 0);
            } else {
                if (withFlag)
                    uri = saveImageToInternalStorage(printProfileMask(), 0);
                else
                    uri = saveImageToInternalStorage(MainUtility.getImgBitmap().get(0), 0);
            }

            Intent instIntent = new Intent(android.content.Intent.ACTION_SEND);
            if (videoFlag) instIntent.setType("video/*");
            else instIntent.setType("image/*");

            instIntent.putExtra(Intent.EXTRA_STREAM, uri);
            instIntent.setPackage("com.instagram.android");

            mPostEditActivity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Without the Instagram app installed nothing is sent.
            try {
                startActivity(instIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < instagramData.arFinal.size(); i++) {
                if (instagramData.arFinal.get(i).indexOf("mp4") < 0) {
                    saveImageToInternalStorage(MainUtility.getImgBitmap().get(j), i);
                    j++;
                } else {
                    saveVideoToInternalStorage(MainUtility.getVidPath().get(k), i);
                    k++;
                }
            }

            multiPostAlrim();
        }

        copyTextToClipboard(txtPost.getText().toString());
    }


    /**
     * Renders layoutContent at its current size into an ARGB bitmap, capturing the current pager
     * page along with the overlay. The view must already be laid out, because createBitmap rejects
     * a width or height of zero. Measuring and laying out at that same exact size before drawing
     * keeps the capture at the on-screen size.
     */
    public Bitmap printProfileMask() {
        Bitmap bitmap = Bitmap.createBitmap(layoutContent.getWidth(), layoutContent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        layoutContent.measure(View.MeasureSpec.makeMeasureSpec(layoutContent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(layoutContent.getHeight(), View.MeasureSpec.EXACTLY));
        layoutContent.layout(0, 0, layoutContent.getWidth(), layoutContent.getHeight());
        layoutContent.draw(canvas);

        return bitmap;
    }



    private void multiGoInstagram() {
        // getLaunchIntentForPackage returns null when Instagram is not installed; nothing opens then.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Titleless notice: close only dismisses it, while share dismisses it and opens Instagram's
     * launch screen.
     */
    private void multiPostAlrim() {
        multiPostDialog = new Dialog(PostEditActivity.mPostEditActivity, R.style.Dialog);
        multiPostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        multiPostDialog.setContentView(R.layout.view_multialrim);

        ImageButton close = (ImageButton) multiPostDialog.findViewById(R.id.btnClose);
        ImageButton share = (ImageButton) multiPostDialog.findViewById(R.id.btnShare);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiPostDialog.dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiPostDialog.dismiss();
                multiGoInstagram();
            }
        });

        if (multiPostDialog != null && multiPostDialog.isShowing()) {
            return;
        }

        multiPostDialog.show();
    }

    /**
     * Only request code 1000 is handled. Each granted entry starts its own share attempt, so two
     * granted permissions start two. Any denial shows the permission alert, and both branches show
     * the same text.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1000: {
                boolean isPermitted = true;
                int nDenied = 0;

                for(int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        nDenied++;
                        isPermitted = false;
                    } else if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (MainUtility.mArVideo.size() > 0) {
                            shareFileToInstagram(true);
                        } else {
                            shareFileToInstagram(false);
                        }
                    }
                }

                if(isPermitted == false) {
                    if(nPermissionDeniedCountNoMoreShow == nDenied) {
                        alertCommonMsgForPermission(getString(R.string.alert_permission));
                    } else {
                        alertCommonMsgForPermission(getString(R.string.alert_permission));
                    }
                }
            }
        }
    }

    /**
     * Shows a titleless alert whose close button dismisses it.
     */
    public void alertCommonMsgForPermission(String strComment) {
        final Dialog alertDlg = new Dialog(this, R.style.Dialog);
        alertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDlg.setContentView(R.layout.view_alertmessage);

        ImageButton btnClose = (ImageButton) alertDlg.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDlg.dismiss();
            }
        });

        if (alertDlg != null && alertDlg.isShowing()) {
            return;
        }

        alertDlg.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("SEAM_D", "Into onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("SEAM_D", "Into onStart");
    }

    /**
     * Pauses the shared pager player. An IllegalStateException from a player in a state that
     * cannot pause is ignored; onResume restarts the player the same way.
     */
    protected void onPause() {
        super.onPause();
        Log.d("SEAM_D", "Into onPause");
        try {
            if (ViewPagerAdapter.mediaPlayer != null)
                ViewPagerAdapter.mediaPlayer.pause();
        } catch (IllegalStateException e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SEAM_D", "Into onResume");
        try {
            if (ViewPagerAdapter.mediaPlayer != null)
                ViewPagerAdapter.mediaPlayer.start();
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Puts the caption on the clipboard as plain text and shows a toast. The share intent carries
     * only EXTRA_STREAM, so the clipboard is where the caption goes.
     */
    private void copyTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied text", text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(PostEditActivity.this, getText(R.string.post_copy_to_board), Toast.LENGTH_SHORT).show();
    }


}
