/*
 * Renders one live-feed message row, including the state shown when sending failed. The
 * constructors inflate the layout and cache each child view in setupView. bind then fills those
 * views from a LiveMsg: the error bar with edit, delete and retry actions, the author header,
 * time, device and position, the content text, and either a single image or an image grid. It also
 * fills an optional prediction panel through LivePredictionLayout and the award section through
 * setAwardView. setType must be called before bind and setFollowText, because both read viewType
 * to decide the follow button, the content lines and the icon margins. The owner supplies click
 * handlers through the setters, and the delete action reports back through a PublishAction.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.fragment.ImageBrowseFragment;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.core.R;
import com.pelmebex.core.base.glidemodule.ImageModel;
import com.pelmebex.core.base.glidemodule.LegacyImageModel;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.ChineseAmountFormatter;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.publish.PublishActivity;
import com.pelmebex.publish.PublishAction;
import com.pelmebex.publish.PublishManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class LiveMessageView extends RelativeLayout {
    private ImageGridView imageGrid = null;
    private TextView nameText = null;
    private TextView publishTimeText = null;
    private HeadPortraitView headPortrait = null;
    private CollapsibleTextView contentView = null;
    private ImageView reportButton = null;
    private LinearLayout movableLayout = null;
    private LivePredictionLayout predictionLayout = null;
    private TextView deviceInfoText = null;
    private TextView positionText = null;
    private TextView adminText = null;
    private ImageView lotteryIcon;
    private RelativeLayout awardLayout;
    private TextView playingMethodText;
    private TextView issueText;
    private TextView countText;
    private TextView awardRmbText;
    private LinearLayout issueGroup;
    private LinearLayout awardGradeGroup;
    private ImageView noRightIcon;
    private ImageView rightIcon;
    /**
     * Copied from the message type in bind and read by setAwardView to pick the award widgets; 3
     * and 4 each get their own layout, and any other value hides them all.
     */
    private int awardType;
    private MoneyGridView moneyGridView;
    private ImageView singleImageView;

    /**
     * 重发
     */
    private LinearLayout errorLayout, errorButtonGroup;
    private TextView errorText, errorEditText, errorDeleteText;
    private TextView sendTipText;

    /**
     * Layout variant set through setType; 1 shows the follow button instead of report, lets the
     * content take any number of lines and moves the award icons down, while any other value keeps
     * the default layout.
     */
    private int viewType = 0;

    public LiveMessageView(Context context) {
        this(context, null);
    }

    public LiveMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setType(int type) {
        this.viewType = type;
    }

    /**
     * Runs once from the constructor; bind assumes every field cached here is non-null, so the
     * layout must hold each id with a matching view class or the casts throw.
     */
    private void setupView(Context context) {
        inflate(context, R.layout.livemessage_view_layout, this);
        imageGrid = (ImageGridView) findViewById(R.id.imgs_layout);
        nameText = (TextView) findViewById(R.id.name);
        headPortrait = (HeadPortraitView) findViewById(R.id.icon);
        publishTimeText = (TextView) findViewById(R.id.publish_time);
        contentView = (CollapsibleTextView) findViewById(R.id.content);
        reportButton = (ImageView) findViewById(R.id.btn_report);
        lotteryIcon = (ImageView) findViewById(R.id.lottery);
        noRightIcon = (ImageView) findViewById(R.id.no_right);
        rightIcon = (ImageView) findViewById(R.id.right);
        movableLayout = (LinearLayout) findViewById(R.id.movable_layout);
        attendButton = (TextView) findViewById(R.id.btn_attend);
        awardGradeGroup = (LinearLayout) findViewById(R.id.award_grade);
        issueGroup = (LinearLayout) findViewById(R.id.issue_group);
        playingMethodText = (TextView) findViewById(R.id.playing_method);
        issueText = (TextView) findViewById(R.id.issue);
        countText = (TextView) findViewById(R.id.count);
        awardRmbText = (TextView) findViewById(R.id.award_rmb);
        predictionLayout = (LivePredictionLayout) findViewById(R.id.livePrediction_layout);
        deviceInfoText = (TextView) findViewById(R.id.device_info);
        positionText = (TextView) findViewById(R.id.positon);
        adminText = (TextView) findViewById(R.id.admin);
        awardLayout = (RelativeLayout) findViewById(R.id.award_layout);
        singleImageView = (ImageView) findViewById(R.id.iv_single);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        moneyGridView = (MoneyGridView) findViewById(R.id.moneygridview);
        errorButtonGroup = (LinearLayout) findViewById(R.id.error_btn_group);
        errorText = (TextView) findViewById(R.id.tv_error);
        errorEditText = (TextView) findViewById(R.id.tv_error_edit);
        errorDeleteText = (TextView) findViewById(R.id.tv_error_delete);
        sendTipText = (TextView) findViewById(R.id.send_tip);
    }

    private TextView attendButton;

    /**
     * Shows only the first URL, so the list must be non-empty; bind calls this only when there is
     * exactly one image. Client-side messages (smallMode) load the plain string, while the others
     * are wrapped in ImageModel on Ice Cream Sandwich and later and in LegacyImageModel below it.
     */
    private void showImages(final ArrayList<String> imageList, final boolean smallMode) {
        String originUrl = imageList.get(0);
        if (smallMode) {
            Glide.with(getContext()).load(originUrl).centerCrop()
                    .placeholder(R.drawable.si_default).error(R.drawable.si_default).crossFade().into(singleImageView);
        } else {
            Object model = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    ? new ImageModel(originUrl) : new LegacyImageModel(originUrl);
            Glide.with(getContext()).load(model).centerCrop()
                    .placeholder(R.drawable.si_default).error(R.drawable.si_default).crossFade().into(singleImageView);
        }

        // Tapping opens ImageBrowseFragment at position 0 over the same list, with item_type 200
        // for client-side images and 201 for the others.
        singleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabHostActivity.startWithFragmentSpec(getContext(), new FragmentSpec(
                        ImageBrowseFragment.class).putInt("item_type",
                        smallMode ? 200 : 201).putInt("item_position", 0)
                        .putSerializable("item_list", imageList));
            }
        });
    }

    /**
     * A null message leaves every view unchanged. bind can run again on the same view, so each
     * branch sets visibility both ways. The click handlers are reattached on every call so that
     * they capture the current message rather than one bound earlier.
     */
    public void bind(final LiveMsg data, String title) {
        if (data != null) {
            awardType = data.type;

            // For a failed send, the error bar takes the place of the publish time and the sending
            // tip. errorType 101 and 104 show both edit and delete, 102 and 103 show only delete,
            // and any other value leaves both buttons as an earlier bind set them.
            if (data.isAbnormality) {
                sendTipText.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
                publishTimeText.setVisibility(GONE);
                errorButtonGroup.setVisibility(VISIBLE);
                errorText.setText(data.errorTip);
                switch (data.errorType) {
                    case 101:
                    case 104:
                        errorEditText.setVisibility(VISIBLE);
                        errorDeleteText.setVisibility(VISIBLE);
                        break;
                    case 102:
                    case 103:
                        errorEditText.setVisibility(GONE);
                        errorDeleteText.setVisibility(VISIBLE);
                        break;
                }

                errorEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPublishPage(data);
                    }
                });

                errorDeleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the message from PublishManager first, then lets the owner
                        // refresh through the PublishAction callback when one has been set.
                        PublishManager.getInstance().removeMsg(data);
                        if (errorListener != null) {
                            errorListener.execute();
                        }
                    }
                });

                // Acts on errorType only when the network is up. 101 resends and 103 reopens the
                // editor. 102 and 104 return early, so the bar stays visible. For 101, 103 or any
                // other value, the bar and its buttons are hidden afterwards.
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtil.isNetworkAvailable(getContext())) {
                            AppUtil.showDialog(getContext(), "出错了", "请检查网络后重试", "知道了");
                        } else {
                            switch (data.errorType) {
                                case 101: //重发
                                    resendMessage(data);
                                    break;
                                case 102:
                                case 104:
                                    return;
                                case 103: //编辑
                                    openPublishPage(data);
                                    break;
                            }
                            errorLayout.setVisibility(GONE);
                            errorButtonGroup.setVisibility(GONE);
                        }
                    }
                });

            } else {
                errorLayout.setVisibility(GONE);
                // msgId must parse as an int; a negative id shows the sending tip instead of the
                // publish time, and zero or a positive id does the reverse.
                if (Integer.parseInt(data.msgId) < 0) {
                    sendTipText.setVisibility(VISIBLE);
                    publishTimeText.setVisibility(GONE);
                } else {
                    sendTipText.setVisibility(GONE);
                    publishTimeText.setVisibility(VISIBLE);
                }
                errorButtonGroup.setVisibility(GONE);
            }
            if (viewType == 1) {
                //关注按钮显示,举报按钮隐藏
                int moveMarginLeft = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) movableLayout
                        .getLayoutParams();
                lp.leftMargin = moveMarginLeft;
                attendButton.setVisibility(VISIBLE);
                reportButton.setVisibility(GONE);
                contentView.setMaxLines(Integer.MAX_VALUE);
            }

            if (data.user != null) {
                headPortrait.setHeadPortrait(data.user.getIcon(), data.user.getVTag() == 1);
                AppUtil.setTextIfNotEmpty(nameText, data.user.getName());
            }
            adminText.setVisibility(data.vipUser ? VISIBLE : GONE);

            AppUtil.setTextIfNotEmpty(publishTimeText, DateUtil.formatRelative(data.publishTime));

            if (TextUtils.isEmpty(data.deviceInfo)) {
                deviceInfoText.setVisibility(GONE);
            } else {
                deviceInfoText.setVisibility(VISIBLE);
                deviceInfoText.setText(data.deviceInfo);
            }
            if (data.position != null && !TextUtils.isEmpty(data.position.name)) {
                positionText.setVisibility(VISIBLE);
                positionText.setText(data.position.name);
            } else {
                positionText.setVisibility(GONE);
            }

            // An empty title falls back to the message body; type 1 rows set the full text
            // directly, while other rows go through setFullString of the collapsible view.
            if (TextUtils.isEmpty(title)) {
                title = data.content;
            }
            if (viewType == 1) {
                contentView.setText(title);
            } else {
                contentView.setFullString(title);
            }
            // images must be non-null; exactly one image goes to the single ImageView via
            // showImages and two or more go to the grid, with isClientMessage deciding how either
            // loads its sources.
            if (data.images.isEmpty()) {
                imageGrid.setVisibility(GONE);
                singleImageView.setVisibility(GONE);
            } else {
                if (data.images.size() == 1) {
                    imageGrid.setVisibility(GONE);
                    singleImageView.setVisibility(VISIBLE);
                    showImages(data.images, data.isClientMessage);
                } else {
                    singleImageView.setVisibility(GONE);
                    imageGrid.setVisibility(VISIBLE);
                    imageGrid.setImages(data.images, data.isClientMessage);
                }
            }
            // The panel shows only when the prediction has a non-empty lotteryKey; otherwise it is
            // hidden, so a row bound again does not keep an earlier prediction.
            if (data == null || data.prediction == null || TextUtils.isEmpty(data.prediction.lotteryKey)) {
                predictionLayout.setVisibility(GONE);
            } else {
                predictionLayout.setVisibility(VISIBLE);
                predictionLayout.setLivePrediction(data.prediction);
            }

            // Runs last because it reads awardType, which was set at the top of this method from
            // data.type.
            setAwardView(data);
        }
    }

    /**
     * Opens PublishActivity to edit the message again, always passing the message type and the
     * message itself. When a winner is named, the first SendAwardBean in LotteryConfigLoader whose
     * name equals winnerName is added as the "data" extra. With no winner, an empty list or no
     * match, that extra is left out.
     */
    private void openPublishPage(LiveMsg data) {
        SendAwardBean sendAwardBean = null;
        if (null != data && null != data.winnerName) {
            ArrayList<SendAwardBean> list = LotteryConfigLoader.sendAwardBeans;
            if (null != list && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    SendAwardBean awardbean = list.get(i);
                    if (awardbean.name.equals(data.winnerName)) {
                        sendAwardBean = awardbean;
                        break;
                    }
                }
            }
        }
        Intent intent = new Intent(getContext(), PublishActivity.class);
        intent.putExtra("type", data.type);
        intent.putExtra("message", data);
        if (null != sendAwardBean) {
            intent.putExtra("data", sendAwardBean);
        }
        getContext().startActivity(intent);
    }

    /**
     * Shows the network error dialog when offline and opens the login screen when logged out; only
     * otherwise does it republish. Before republishing, it removes the entry stored under the
     * string form of the message's hashCode and then calls saveAndPublish with true.
     */
    private void resendMessage(final LiveMsg msg) {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            AppUtil.showNetworkErrorDialog(getContext());
        } else if (!User.isLoggedIn()) {
            LoginActivity.startWithFragmentSpec(getContext(), null);
        } else {
            PublishManager.getInstance().removeKey("" + msg.hashCode());
            PublishManager.getInstance().saveAndPublish(msg, true);
        }
    }

    /**
     * For type 3 the award block shows, with rightIcon when isCheck is 1 and noRightIcon
     * otherwise. Type 4 shows only the lottery icon, and any other type hides all four views.
     */
    private void setAwardView(LiveMsg message) {

        if (viewType == 1) {
            // All three icons receive the same LayoutParams instance taken from rightIcon, so each
            // gets the 37dp top margin and shares any later change to it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
            layoutParams.topMargin = AppUtil.dpToPx(getContext(), 37);
            rightIcon.setLayoutParams(layoutParams);
            noRightIcon.setLayoutParams(layoutParams);
            lotteryIcon.setLayoutParams(layoutParams);
        }

        if (awardType == 3) {
            awardLayout.setVisibility(VISIBLE);
            if (message.isCheck == 1) {
                rightIcon.setVisibility(VISIBLE);
                noRightIcon.setVisibility(GONE);
                lotteryIcon.setVisibility(GONE);
            } else {
                rightIcon.setVisibility(GONE);
                noRightIcon.setVisibility(VISIBLE);
                lotteryIcon.setVisibility(GONE);
            }
            // Both groups show only when issue is non-empty, and the count is then filled from
            // message.award.
            if (TextUtils.isEmpty(message.issue)) {
                awardGradeGroup.setVisibility(GONE);
                issueGroup.setVisibility(GONE);
            } else {
                awardGradeGroup.setVisibility(VISIBLE);
                issueGroup.setVisibility(VISIBLE);
                issueText.setText(message.issue);
                countText.setText(message.award);
            }
            // Empty strings are written explicitly rather than skipped, so a row bound again does
            // not keep a previous message's text.
            if (!TextUtils.isEmpty(message.winnerName)) {
                playingMethodText.setText(message.winnerName);
            } else {
                playingMethodText.setText("");
            }
            if (!TextUtils.isEmpty(message.score)) {
                // A non-empty score must parse as a BigDecimal; it is shown both as a
                // Chinese-format amount and in the money grid, while an empty score clears the
                // text and hides the grid.
                awardRmbText.setText(ChineseAmountFormatter.toChineseAmount(new BigDecimal(message.score)));
                moneyGridView.setVisibility(VISIBLE);
                moneyGridView.setMoney(message.score);
            } else {
                awardRmbText.setText("");
                moneyGridView.setVisibility(GONE);
            }
        } else if (awardType == 4) {
            awardLayout.setVisibility(GONE);
            lotteryIcon.setVisibility(VISIBLE);
            rightIcon.setVisibility(GONE);
            noRightIcon.setVisibility(GONE);
        } else {
            awardLayout.setVisibility(GONE);
            rightIcon.setVisibility(GONE);
            noRightIcon.setVisibility(GONE);
            lotteryIcon.setVisibility(GONE);
        }
    }

    /**
     * Invoked after the delete action has removed the message; when it is null, the deletion
     * happens without any notification.
     */
    private PublishAction errorListener;

    public void setOnErrorClickListner(PublishAction listener) {
        errorListener = listener;
    }

    public void setOnReportClickListener(OnClickListener listener) {
        if (reportButton != null) {
            reportButton.setOnClickListener(listener);
        }
    }

    public void setOnAttendClickListener(OnClickListener listener) {
        if (attendButton != null) {
            attendButton.setOnClickListener(listener);
        }
    }


    /**
     * The same listener goes to both the portrait and the name, and nothing is attached unless
     * both views exist.
     */
    public void setOnHeaderClickListener(OnClickListener listener) {
        if (headPortrait != null && nameText != null) {
            headPortrait.setOnClickListener(listener);
            nameText.setOnClickListener(listener);
        }
    }


    /**
     * Acts only on type 1 rows, so setType must come first. When following, the button gets grey
     * text and the selected state; otherwise it gets red text and all four compound drawables are
     * cleared.
     */
    public void setFollowText(boolean isFollow) {
        if (viewType == 1) {
            attendButton.setText(isFollow ? "已关注" : " +  关注 ");
            attendButton.setSelected(isFollow);
            if (isFollow) {
                attendButton.setTextColor(getResources().getColor(R.color.color_888888));
            } else {
                attendButton.setTextColor(getResources().getColor(R.color.color_da5454));
                attendButton.setCompoundDrawables(null, null, null, null);
            }
        }
    }
}
