/*
 * Loads, displays and edits the learning card of one course, then submits it back to the server.
 * init reads the course id, wires the header buttons, the text watchers and the image slot taps,
 * and then calls initData. initData posts to the study-condition endpoint, pads the card to three
 * condition entries (index 0 plan, 1 feedback, 2 homework) and fills the views. The text watchers
 * copy typed text into those entries. save adds picked photos to the appendix list that the static
 * IMG_TYPE selects. Pictures removed in the big-image viewer collect in deleteList, which
 * showImages filters out and submit sends as ids. goback compares the entries with the texts
 * captured at load time to decide whether to offer a submit.
 */
package com.galbebex.mobile.teacher.view.activity.learningcard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.BaseActivity.OnActionResponse;
import com.galbebex.mobile.teacher.base.BaseActivity.OnKeyListener;
import com.galbebex.mobile.teacher.base.crop.CropHandler;
import com.galbebex.mobile.teacher.base.crop.CropHelper;
import com.galbebex.mobile.teacher.base.crop.CropParams;
import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.model.business.LearningCard.Picture;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.BaseUtil.OnGlobalLayoutCallback;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.tools.XUtil.PostCallbackIA;
import com.galbebex.mobile.teacher.widget.ActionSheet;
import com.galbebex.mobile.teacher.widget.ActionSheet.ActionSheetListener;
import com.galbebex.mobile.teacher.widget.AlertDialog;
import com.galbebex.mobile.teacher.widget.CircularImageView;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView.HeaderCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ActionSheetListener to react to the gallery/camera chooser, and CropHandler so that
 * CropHelper can hand picked or captured photos back through onPhotoCropped and onCompressed.
 */
public class LearningCardActivity extends BaseActivity implements
		ActionSheetListener, CropHandler {

	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView header;
	@ViewInject(R.id.ivHeader)
	private CircularImageView ivHeader;
	@ViewInject(R.id.tvName)
	private TextView tvName;
	@ViewInject(R.id.tvGrade)
	private TextView tvGrade;
	@ViewInject(R.id.tvTime)
	private TextView tvTime;
	@ViewInject(R.id.etPlan)
	private EmojiEditText etPlan;
	@ViewInject(R.id.etFeedback)
	private EmojiEditText etFeedback;
	@ViewInject(R.id.etHomework)
	private EmojiEditText etHomework;
	@ViewInject(R.id.planImg1)
	private ImageView planImg1;
	@ViewInject(R.id.planImg2)
	private ImageView planImg2;
	@ViewInject(R.id.feedbackImg1)
	private ImageView feedbackImg1;
	@ViewInject(R.id.feedbackImg2)
	private ImageView feedbackImg2;
	@ViewInject(R.id.homeworkImg1)
	private ImageView homeworkImg1;
	@ViewInject(R.id.homeworkImg2)
	private ImageView homeworkImg2;
	@ViewInject(R.id.remainingWordsNumberPlan)
	private TextView remainingWordsNumberPlan;
	@ViewInject(R.id.remainingWordsNumberFeedback)
	private TextView remainingWordsNumberFeedback;
	@ViewInject(R.id.remainingWordsNumberHomework)
	private TextView remainingWordsNumberHomework;
	/**
	 * Built in init with cropping disabled and compression enabled, so onPhotoCropped ignores its
	 * uri and only onCompressed reaches save.
	 */
	private CropParams mCropParams;
	/**
	 * Holds the most recent placeholder bitmap from setImageView; earlier ones are kept in
	 * oldPlaceholders, and all are recycled in onDestroy.
	 */
	private static Bitmap BITMAP;
	/**
	 * Replaced placeholder bitmaps, all recycled in onDestroy.
	 */
	private List<Bitmap> oldPlaceholders = new ArrayList<Bitmap>();
	/**
	 * Pictures the viewer reported as removed. initData clears it on every reload. showImages
	 * strips matching urls from the card, submit sends the ids of entries that have one, and
	 * goback treats such entries as a change.
	 */
	private List<Picture> deleteList = new ArrayList<Picture>();
	private String courseId;
	/**
	 * Flipped only by changeMode. It decides whether the text fields are enabled, whether empty
	 * slots show the add placeholder or are hidden, and it is passed on to the viewer.
	 */
	private boolean isReadMode = false;
	/**
	 * Set when the system message broadcast arrives, so that setResult2 reports RESULT_OK instead
	 * of RESULT_CANCELED.
	 */
	private boolean isNeedRefresh = false;
	/**
	 * Texts as loaded by initData, compared in goback to detect edits.
	 */
	private String oldPlan;
	private String oldFeedback;
	private String oldHomework;
	/**
	 * Parses the server start and end times. sdfYMD and sdfHM rebuild them for display as "date
	 * start-end", for example "yyyy.MM.dd HH:mm-HH:mm".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy.MM.dd");
	private SimpleDateFormat sdfHM = new SimpleDateFormat("HH:mm");
	private LearningCard learningCard;

	/**
	 * Section of the card that a new photo belongs to: PLAN maps to condition 0, FEEDBACK to 1,
	 * HOMEWORK to 2.
	 */
	enum ImgType {
		PLAN, FEEDBACK, HOMEWORK
	}

	/**
	 * Static, so it survives across the picker round trip. Each slot tap writes it before the
	 * action sheet opens, and save reads it when the photo comes back.
	 */
	private static ImgType IMG_TYPE = ImgType.PLAN;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_learning_card);
		ViewUtils.inject(this);
		addBrodcastAction();
	}

	@Override
	public void init() {
		// Sent as "cid" in both the load and save requests.
		courseId = getIntent().getStringExtra("courseId");

		mCropParams = new CropParams(this);
		mCropParams.enable = false;
		mCropParams.compress = true;

		header.setCallback(new HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("学情卡详情");
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goback();
					}
				});
			}

			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText("提交");
				btnOther.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The same header button acts as "编辑" (edit) in read mode and as "提交"
						// (submit) in edit mode. changeMode sets the label, and isReadMode decides
						// which behaviour applies.
						if (isReadMode) {
							changeMode();
						} else {
							final ConfirmDialog confirmDialog = new ConfirmDialog(
									LearningCardActivity.this, "提示",
									"提交后家长将能看到您填写的内容，确认提交？", "确定",
									"取消");
							confirmDialog.setCancelable(false);
							confirmDialog
									.setCallback(new ConfirmDialog.DialogCallback() {
										@Override
										public void doConfirm() {
											confirmDialog.dismiss();
											// true keeps the activity open after a successful
											// save, because submit skips setResult2 in that case.
											submit(true);
										}

										@Override
										public void doCancel() {
											confirmDialog.dismiss();
										}
									});
							confirmDialog.show();
						}
					}
				});
			}

		});

		// initData is last because its response sets learningCard. The field texts are assigned
		// only after that, so the watchers that write into learningCard run once it exists.
		addEventListener();

		initData();
	}

	private void addEventListener() {
		// The back key is routed to goback, so unsaved edits trigger the same prompt as the header
		// back button.
		setKeyDownListener(new OnKeyListener() {
			@Override
			public void onKeyDown(int keyCode, KeyEvent event) {
				goback();
			}
		});
		// Format string that receives the number of remaining characters.
		final String template = getResources().getString(
				R.string.remaining_words_number);

		etPlan.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				// Counts against a limit of 200 characters. For example, 37 typed characters put
				// 163 into the template. The count can go negative, because nothing here truncates
				// the text.
				String number = String.format(template, 200 - edt.length());
				remainingWordsNumberPlan.setText(number);

				// Keeps condition 0 in step with the field, because submit and goback read the
				// text from the card rather than from the view.
				learningCard.getCondition().get(0).setText(edt.toString());
			}
		});
		etFeedback.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				String number = String.format(template, 200 - edt.length());
				remainingWordsNumberFeedback.setText(number);

				learningCard.getCondition().get(1).setText(edt.toString());
			}

		});
		etHomework.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				String number = String.format(template, 200 - edt.length());
				remainingWordsNumberHomework.setText(number);

				learningCard.getCondition().get(2).setText(edt.toString());
			}
		});

		// Theme the ActionSheet picks up when showActionSheet builds it.
		setTheme(R.style.ActionSheetStyleIOS7);

		// First plan slot. With no plan pictures it opens the photo chooser. Otherwise it opens
		// the viewer at position 0 with the whole plan condition serialized into the bundle.
		planImg1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IMG_TYPE = ImgType.PLAN;

				List<Picture> imageList = learningCard.getCondition().get(0)
						.getAppendix();
				if (imageList == null) {
					imageList = new ArrayList<Picture>();
				}
				if (imageList.size() == 0) {
					showActionSheet();
				} else {
					Intent intent = new Intent(LearningCardActivity.this,
							LearningCardBigImgActivity.class);
					intent.putExtra("currentPosition", 0);
					intent.putExtra("isReadMode", isReadMode);
					Bundle bundleIn = new Bundle();
					bundleIn.putSerializable("condition", learningCard
							.getCondition().get(0));
					intent.putExtra("bundle", bundleIn);
					// onActivityResult handles the three image request codes identically: it
					// merges the returned deletions and redraws every section.
					startActivityForResult(intent, REQUEST_PLAN_IMG);
				}
			}

		});
		// Second plan slot. It does nothing when the list is empty. With one picture the slot
		// holds the add placeholder, so tapping it picks a new photo. With two pictures it opens
		// the viewer at position 1.
		planImg2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IMG_TYPE = ImgType.PLAN;

				List<Picture> imageList = learningCard.getCondition().get(0)
						.getAppendix();
				if (imageList == null) {
					imageList = new ArrayList<Picture>();
				}
				if (imageList.size() == 0) {
					return;
				}
				if (imageList.size() == 1) {
					showActionSheet();
				} else {
					Intent intent = new Intent(LearningCardActivity.this,
							LearningCardBigImgActivity.class);
					intent.putExtra("currentPosition", 1);
					intent.putExtra("isReadMode", isReadMode);
					Bundle bundleIn = new Bundle();
					bundleIn.putSerializable("condition", learningCard
							.getCondition().get(0));
					intent.putExtra("bundle", bundleIn);
					startActivityForResult(intent, REQUEST_PLAN_IMG);
				}
			}

		});

		// First feedback slot, the same as the plan slot but on condition 1.
		feedbackImg1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IMG_TYPE = ImgType.FEEDBACK;

				List<Picture> imageList = learningCard.getCondition().get(1)
						.getAppendix();
				if (imageList == null) {
					imageList = new ArrayList<Picture>();
				}
				if (imageList.size() == 0) {
					showActionSheet();
				} else {
					Intent intent = new Intent(LearningCardActivity.this,
							LearningCardBigImgActivity.class);
					intent.putExtra("currentPosition", 0);
					intent.putExtra("isReadMode", isReadMode);
					Bundle bundleIn = new Bundle();
					bundleIn.putSerializable("condition", learningCard
							.getCondition().get(1));
					intent.putExtra("bundle", bundleIn);
					// Feedback also uses REQUEST_PLAN_IMG. The result is processed the same way as
					// for the other two codes.
					startActivityForResult(intent, REQUEST_PLAN_IMG);
				}
			}

		});
		// Second feedback slot: empty list is ignored, one picture opens the chooser, two pictures
		// open the viewer at position 1.
		feedbackImg2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IMG_TYPE = ImgType.FEEDBACK;

				List<Picture> imageList = learningCard.getCondition().get(1)
						.getAppendix();
				if (imageList == null) {
					imageList = new ArrayList<Picture>();
				}
				if (imageList.size() == 0) {
					return;
				}
				if (imageList.size() == 1) {
					showActionSheet();
				} else {
					Intent intent = new Intent(LearningCardActivity.this,
							LearningCardBigImgActivity.class);
					intent.putExtra("currentPosition", 1);
					intent.putExtra("isReadMode", isReadMode);
					Bundle bundleIn = new Bundle();
					bundleIn.putSerializable("condition", learningCard
							.getCondition().get(1));
					intent.putExtra("bundle", bundleIn);
					startActivityForResult(intent, REQUEST_PLAN_IMG);
				}
			}

		});

		// First homework slot, working on condition 2.
		homeworkImg1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IMG_TYPE = ImgType.HOMEWORK;

				List<Picture> imageList = learningCard.getCondition().get(2)
						.getAppendix();
				if (imageList == null) {
					imageList = new ArrayList<Picture>();
				}
				if (imageList.size() == 0) {
					showActionSheet();
				} else {
					Intent intent = new Intent(LearningCardActivity.this,
							LearningCardBigImgActivity.class);
					intent.putExtra("currentPosition", 0);
					intent.putExtra("isReadMode", isReadMode);
					Bundle bundleIn = new Bundle();
					bundleIn.putSerializable("condition", learningCard
							.getCondition().get(2));
					intent.putExtra("bundle", bundleIn);
					startActivityForResult(intent, REQUEST_PLAN_IMG);
				}
			}

		});
		// Second homework slot, with the same three cases as the other second slots.
		homeworkImg2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IMG_TYPE = ImgType.HOMEWORK;

				List<Picture> imageList = learningCard.getCondition().get(2)
						.getAppendix();
				if (imageList == null) {
					imageList = new ArrayList<Picture>();
				}
				if (imageList.size() == 0) {
					return;
				}
				if (imageList.size() == 1) {
					showActionSheet();
				} else {
					Intent intent = new Intent(LearningCardActivity.this,
							LearningCardBigImgActivity.class);
					intent.putExtra("currentPosition", 1);
					intent.putExtra("isReadMode", isReadMode);
					Bundle bundleIn = new Bundle();
					bundleIn.putSerializable("condition", learningCard
							.getCondition().get(2));
					intent.putExtra("bundle", bundleIn);
					startActivityForResult(intent, REQUEST_PLAN_IMG);
				}
			}

		});

	}

	private void initData() {
		// The reload returns server state, so deletions already submitted or abandoned are
		// discarded.
		this.deleteList.clear();

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("cid", courseId);
		// The calling class name is sent with the request along with the course id.
		paramsMap.put("viewName", this.getClass().getName());

		xUtil.sendRequestByPost(LearningCardActivity.this,
				XUtil.setMethod("/studyCondition.action"), paramsMap,
				new PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						try {
							String jsonData = (String) responseInfo.result;
							Gson gson = new Gson();
							final ResultModel resultModel = gson.fromJson(
									jsonData, ResultModel.class);
							// Only code "200" fills the page. Any other code shows the server's
							// message, and either dialog button closes the activity.
							if (resultModel.getCode().equals("200")) {
								// The generic datas object is serialized back to JSON and parsed
								// again to turn it into a LearningCard.
								learningCard = gson.fromJson(
										gson.toJson(resultModel.getDatas()),
										LearningCard.class);
								
								xUtil.displayImage(LearningCardActivity.this, ivHeader, learningCard.getPictureAddress(), 2, 0);
								tvName.setText(learningCard.getStudentName());
								tvGrade.setText(learningCard.getCourseName());
								// A time that does not match "yyyy-MM-dd HH:mm" throws here and
								// ends in the catch block's "未知错误" (unknown error) dialog.
								Date startDate = sdf.parse(learningCard.getStartTime());
								Date endDate = sdf.parse(learningCard.getEndTime());
								StringBuffer buffer = new StringBuffer();
								buffer.append(sdfYMD.format(startDate))
									.append(" ")
									.append(sdfHM.format(startDate))
									.append("-")
									.append(sdfHM.format(endDate));
								tvTime.setText(buffer.toString());
								 
								// A non-empty condition list means the card was already submitted,
								// so the page opens read-only; this must be read before the padding
								// below, which would make the list non-empty every time.
								boolean submitted = learningCard.getCondition().size() > 0;

								// 默认创建3组
								int len = learningCard.getCondition().size();
								// Pads the list to three entries. With len 0 it appends cards with
								// status "2", "1" and "0" in that order. With len 1 it appends "2"
								// then "1". With len 3 it appends nothing.
								for (int i = 2; i >= len; i--) {
									LearningCard.Card card = learningCard.new Card();
									card.setStatus(String.valueOf(i));
									card.setText("");
									learningCard.getCondition().add(card);
								}
								// Runs after padding because changeMode calls showImages, which
								// reads entries 0 to 2.
								if (submitted) {
									changeMode();
								}
								
								// setText fires the watchers, which update the remaining-character
								// counters and write the same text back into the card.
								etPlan.setText(learningCard.getCondition().get(0).getText());
								etFeedback.setText(learningCard.getCondition().get(1).getText());
								etHomework.setText(learningCard.getCondition().get(2).getText());

								// Snapshot taken after the fields are filled, so a freshly loaded
								// card compares as unchanged in goback.
								oldPlan = learningCard.getCondition().get(0).getText();
								oldFeedback = learningCard.getCondition().get(1).getText();
								oldHomework = learningCard.getCondition().get(2).getText();
							} else {
								// Both dialog buttons finish, so a rejected load never leaves an
								// empty page open.
								final AlertDialog alertDialog = new AlertDialog(
										LearningCardActivity.this, "提示",
										resultModel.getContent(), "返回");
								alertDialog.setCancelable(false);
								alertDialog
										.setCallback(new AlertDialog.DialogCallback() {
											@Override
											public void doConfirm() {
												alertDialog.dismiss();
												finish();
											}

											@Override
											public void doCancel() {
												alertDialog.dismiss();
												finish();
											}
										});
								alertDialog.show();
							}
						} catch (Exception e) {
							// Catches any failure while parsing or filling the views, reports the
							// message and closes the page.
							final AlertDialog alertDialog = new AlertDialog(
									LearningCardActivity.this, "提示", "未知错误",
									"返回");
							alertDialog.setCancelable(false);
							alertDialog
									.setCallback(new AlertDialog.DialogCallback() {
										@Override
										public void doConfirm() {
											alertDialog.dismiss();
											finish();
										}

										@Override
										public void doCancel() {
											alertDialog.dismiss();
											finish();
										}
									});
							alertDialog.show();
							BaseUtil.reportError(LearningCardActivity.this, e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure closes the page the same way, showing the network
						// error constant.
						final AlertDialog alertDialog = new AlertDialog(
								LearningCardActivity.this, "提示",
								Constant.NETWORK_ERROR, "返回");
						alertDialog.setCancelable(false);
						alertDialog.setCallback(new AlertDialog.DialogCallback() {
							@Override
							public void doConfirm() {
								alertDialog.dismiss();
								finish();
							}

							@Override
							public void doCancel() {
								alertDialog.dismiss();
								finish();
							}
						});
						alertDialog.show();
					}
				});
	}

	/**
	 * 展示图片
	 */
	private void showImages() {
		// Mutates the card's own appendix lists, so pictures deleted in the viewer are also absent
		// when submit and goback read them later.
		List<Picture> planImageList = learningCard.getCondition().get(0).getAppendix();
		List<Picture> feedbackImageList = learningCard.getCondition().get(1).getAppendix();
		List<Picture> homeworkImageList = learningCard.getCondition().get(2).getAppendix();
		
		// Matches are collected first and removed after each loop. Removing from the list while
		// iterating it with for-each would throw ConcurrentModificationException.
		List<Picture> removePicFromView = new ArrayList<Picture>();
		for (Picture pic : planImageList) {
			for (Picture deletePic : deleteList) {
				if (pic.getUrl().equals(deletePic.getUrl())) {
					removePicFromView.add(pic);
					break;
				}
			}
		}
		planImageList.removeAll(removePicFromView);	
		// Emptied so the next section starts with no leftover matches.
		removePicFromView.clear();
		
		for (Picture pic : feedbackImageList) {
			for (Picture deletePic : deleteList) {
				if (pic.getUrl().equals(deletePic.getUrl())) {
					removePicFromView.add(pic);
					break;
				}
			}
		}
		feedbackImageList.removeAll(removePicFromView);	
		removePicFromView.clear();
		
		for (Picture pic : homeworkImageList) {
			for (Picture deletePic : deleteList) {
				if (pic.getUrl().equals(deletePic.getUrl())) {
					removePicFromView.add(pic);
					break;
				}
			}
		}
		homeworkImageList.removeAll(removePicFromView);
		
		// Each section has exactly two slots, which are filled in list order.
		ImageView[] plan_imageViewList = new ImageView[] { planImg1, planImg2 };
		ImageView[] feedback_imageViewList = new ImageView[] { feedbackImg1,
				feedbackImg2 };
		ImageView[] homework_imageViewList = new ImageView[] { homeworkImg1,
				homeworkImg2 };

		loadImage(planImageList, plan_imageViewList);
		loadImage(feedbackImageList, feedback_imageViewList);
		loadImage(homeworkImageList, homework_imageViewList);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageList
	 * @param imageViewList
	 */
	private void loadImage(List<Picture> imageList, ImageView[] imageViewList) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		if (imageList.size() != 0) {
			int len = imageList.size();
			for (int i = 0; i < len; i++) {
				Picture picture = imageList.get(i);
				if (TextUtils.isEmpty(picture.getId())) {
					File file = new File(picture.getUrl());
					// A local file that is missing or unreadable leaves the slot with whatever it
					// showed before.
					if (file.exists() && file.canRead()) {
						int width = baseUtil.getImageViewSize(imageViewList[i]);
						Bitmap bitmap = baseUtil.compressBitmap(width,
								picture.getUrl(), Bitmap.Config.RGB_565);
						imageViewList[i].setImageBitmap(bitmap);
					}

				} else {
					xUtil.displayAdImage(this, imageViewList[i],
							picture.getUrl());
				}
			}
			// One picture: read mode hides the second slot, and edit mode turns it into the add
			// placeholder for a second photo.
			if (imageList.size() == 1) {
				if (isReadMode) {
					imageViewList[1].setVisibility(View.GONE);
				} else {
					// The previous placeholder bitmap is kept for recycling in onDestroy before a
					// new one replaces it in BITMAP.
					if (BITMAP != null) {
						oldPlaceholders.add(BITMAP);
					}
					baseUtil.setImageView(this, imageViewList[1],
							R.drawable.add2, Bitmap.Config.RGB_565,
							new OnGlobalLayoutCallback() {
								@Override
								public void getBitmap(Bitmap bitmap) {
									BITMAP = bitmap;
								}
							});
					imageViewList[0].setVisibility(View.VISIBLE);
					imageViewList[1].setVisibility(View.VISIBLE);
				}

			} else {
				// Two pictures fill both slots, so no placeholder is shown.
				imageViewList[0].setVisibility(View.VISIBLE);
				imageViewList[1].setVisibility(View.VISIBLE);
				imageViewList[0].invalidate();
				imageViewList[1].invalidate();
			}
		} else {
			// No pictures: read mode hides both slots. Edit mode loads the placeholder into both
			// slots but shows only the first, which the second slot's click handler also ignores
			// in this state.
			if (isReadMode) {
				int len = imageViewList.length;
				for (int i = 0; i < len; i++) {
					imageViewList[i].setVisibility(View.GONE);
				}
			} else {
				int len = imageViewList.length;
				for (int i = 0; i < len; i++) {
					if (BITMAP != null) {
						oldPlaceholders.add(BITMAP);
					}
					baseUtil.setImageView(this, imageViewList[i],
							R.drawable.add2, Bitmap.Config.RGB_565,
							new OnGlobalLayoutCallback() {

								@Override
								public void getBitmap(Bitmap bitmap) {
									BITMAP = bitmap;
								}
							});
				}
				imageViewList[0].setVisibility(View.VISIBLE);
				imageViewList[1].setVisibility(View.GONE);

			}
		}
	}

	@Override
	public void operation() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before the window goes away. Every placeholder bitmap
		// produced by setImageView is then recycled.
		xUtil.dimissLoadingDialog();
		for (Bitmap old : oldPlaceholders) {
			old.recycle();
		}
		if (BITMAP != null) {
			BITMAP.recycle();
		}
		super.onDestroy();
	}

	/**
	 * The button order fixes the indices used in onOtherButtonClick: 0 is "相册" (album), 1 is "照相机"
	 * (camera).
	 */
	public void showActionSheet() {
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setTitle("选择照片")
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "照相机")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		mCropParams.refreshUri();

		if (index == 0) {
			Intent intent = CropHelper.buildGalleryIntent(mCropParams);
			// Codes 127 and 128 are matched in onActivityResult, which passes successful results
			// to CropHelper.handleResult.
			startActivityForResult(intent, 127);
		} else if (index == 1) {
			Intent intent = CropHelper.buildCameraIntent(mCropParams);
			startActivityForResult(intent, 128);
		}
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// Skipped while compression is on, so the same photo is not saved a second time by
		// onCompressed.
		if (!mCropParams.compress) {
			save(uri);
		}
	}

	@Override
	public void onCompressed(Uri uri) {
		save(uri);
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFailed(String message) {
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		// Lets CropHelper launch its follow-up intents with this activity as the caller.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	/**
	 * Resolves a photo uri to a file path. It first reads the MediaStore DATA column. If the query
	 * returns no cursor, it treats the uri's own path as the file path. A toast is shown when
	 * nothing is found, but the path is still returned, and null or the literal string "null"
	 * marks the failure for save.
	 */
	public String getFilePathFromUri(Uri uri) {
		String imgPath = null;
		String[] pojo = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, pojo, null, null, null);
		String cantFindPicturesMsg = getResources().getString(
				R.string.cant_find_pictures);

		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(pojo[0]);
			imgPath = cursor.getString(columnIndex);
			cursor.close();

			if (imgPath == null || imgPath.equals("null")) {
				baseUtil.makeText(LearningCardActivity.this,
						cantFindPicturesMsg);
			}
		} else {
			// Used when the resolver returns no cursor, for example for a plain file uri.
			File file = new File(uri.getPath());
			if (!file.exists()) {
				baseUtil.makeText(LearningCardActivity.this,
						cantFindPicturesMsg);
			}
			imgPath = file.getAbsolutePath();
		}
		return imgPath;
	}

	/**
	 * Appends a new picture, holding only a path and no id, to the section selected by IMG_TYPE,
	 * then redraws. The missing id is what later marks it as a local upload in loadImage, submit
	 * and goback.
	 */
	private void save(Uri uri) {
		if (uri == null) {
			return;
		}
		String path = getFilePathFromUri(uri);
		if (path == null || path.equals("null")) {
			return;
		}
		
		List<Picture> imageList = null;
		if (IMG_TYPE == ImgType.PLAN) {
			imageList = learningCard.getCondition().get(0).getAppendix();
		} else if (IMG_TYPE == ImgType.FEEDBACK) {
			imageList = learningCard.getCondition().get(1).getAppendix();
		} else if (IMG_TYPE == ImgType.HOMEWORK) {
			imageList = learningCard.getCondition().get(2).getAppendix();
		}
		Picture picture = learningCard.new Picture();
		picture.setUrl(path);
		imageList.add(picture);

		showImages();

	}

	/**
	 * 提交当前学情卡
	 * 
	 * @param clickedSubmitButton
	 */
	private void submit(final boolean clickedSubmitButton) {
		String planText = learningCard.getCondition().get(0).getText();
		String feedbackText = learningCard.getCondition().get(1).getText();
		String workText = learningCard.getCondition().get(2).getText();
		List<Picture> planPicture = learningCard.getCondition().get(0).getAppendix();
		List<Picture> feedbackPicture = learningCard.getCondition().get(1).getAppendix();
		List<Picture> workPicture = learningCard.getCondition().get(2).getAppendix();
		
		// Refuses to send a card whose three texts and three picture lists are all empty.
		if (TextUtils.isEmpty(planText) && TextUtils.isEmpty(feedbackText)
				&& TextUtils.isEmpty(workText) && planPicture.size() == 0
				&& feedbackPicture.size() == 0 && workPicture.size() == 0) {
			baseUtil.makeText(this, "您还没有填写任何内容，不能提交");
			return;
		}
		final Gson gson = new Gson();
		Map paramsMap = new HashMap();
		paramsMap.put("cid", courseId);

		paramsMap.put("planText", planText);
		// Only pictures without an id are sent, keyed by their 1-based position. For example, a
		// plan list of [server picture, new photo] produces only "planPic2".
		for (int i = 0, len = planPicture.size(); i < len; i++) {
			Picture pic = planPicture.get(i);
			if (TextUtils.isEmpty(pic.getId())) {
				paramsMap.put("planPic" + (i + 1), pic.getUrl());
			}
		}

		paramsMap.put("feedbackText", feedbackText);
		for (int i = 0, len = feedbackPicture.size(); i < len; i++) {
			Picture pic = feedbackPicture.get(i);
			if (TextUtils.isEmpty(pic.getId())) {
				paramsMap.put("feedbackPic" + (i + 1), pic.getUrl());
			}
		}

		paramsMap.put("workText", workText);
		for (int i = 0, len = workPicture.size(); i < len; i++) {
			Picture pic = workPicture.get(i);
			if (TextUtils.isEmpty(pic.getId())) {
				paramsMap.put("workPic" + (i + 1), pic.getUrl());
			}
		}

		// Removed local photos have no id and are simply dropped. Only server pictures need an
		// explicit delete.
		List<String> deleteUrlIdList = new ArrayList<String>();
		for (Picture pic : deleteList) {
			if (!TextUtils.isEmpty(pic.getId())) {
				deleteUrlIdList.add(pic.getId());
			}
		}
		if (deleteUrlIdList.size() > 0) {
			// The JSON array is sent with its quotes stripped, so ids a and b go out as [a,b].
			paramsMap.put("deletePic",
					gson.toJson(deleteUrlIdList).replaceAll("\"", ""));
		}

		paramsMap.put("viewName", this.getClass().getName());

		xUtil.sendRequestByPost(LearningCardActivity.this,
				XUtil.setMethod("/studyCondition.action?action=save"),
				paramsMap, new PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						try {
							String jsonData = (String) responseInfo.result;
							ResultModel resultModel = gson.fromJson(jsonData,
									ResultModel.class);
							// On success the button shows "编辑" and the card is reloaded. Because
							// the saved card now has conditions, initData switches the page to
							// read mode.
							if (resultModel.getCode().equals("200")) {
								TextView btnOther = (TextView) header
										.findViewById(R.id.btnOther);
								btnOther.setText("编辑");

								// 如果从“提交”按钮点的，提交成功不返回结果
								if (!clickedSubmitButton) {
									setResult2();
								}

								// 重新加载
								initData();

								baseUtil.makeText(LearningCardActivity.this,
										Constant.SAVE_SUCCESS);
							} else {
								baseUtil.makeText(LearningCardActivity.this,
										resultModel.getContent());
							}
						} catch (Exception e) {
							baseUtil.makeText(LearningCardActivity.this,
									Constant.OPERATE_FAIL);
							BaseUtil.reportError(LearningCardActivity.this, e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(LearningCardActivity.this,
								Constant.NETWORK_ERROR);
					}

				});
	}

	private void setResult2() {
		// RESULT_OK only when a system message broadcast arrived while the page was open.
		setResult(
				isNeedRefresh ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Request codes for the big-image viewer. All three take the same path in onActivityResult.
	 */
	private static final int REQUEST_PLAN_IMG = 500;
	private static final int REQUEST_FEEDBACK_IMG = 501;
	private static final int REQUEST_HOMEWORK_IMG = 502;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 127:
		case 128:
			if (resultCode == Activity.RESULT_OK) {
				CropHelper.handleResult(this, requestCode, resultCode, data);
			}
			break;
		case REQUEST_PLAN_IMG:
		case REQUEST_FEEDBACK_IMG:
		case REQUEST_HOMEWORK_IMG:
			if (resultCode == Activity.RESULT_OK) {
				// The viewer returns the pictures removed there under "deleteList" inside a
				// "bundle" extra.
				Bundle bundle = data.getBundleExtra("bundle");
				List<Picture> toDeleteList = (List<Picture>) bundle
						.getSerializable("deleteList");
				for (Picture pic : toDeleteList) {
					// Uses Picture.equals, so the same picture removed in two viewer sessions is
					// recorded once.
					if (!deleteList.contains(pic)) {
						deleteList.add(pic);
					}
				}
				// Removes the returned pictures from the card and redraws every section.
				showImages();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 返回操作，如果有修改，提示用户选择是否需要提交
	 */
	private void goback() {
		// 判断对图片的修改
		boolean isChangedPic = false;
		// A deleted picture that has an id existed on the server, so leaving without a save would
		// lose that deletion.
		for (Picture pic : deleteList) {
			if (pic.getId() != null) {
				isChangedPic = true;
				break;
			}
		}
		// learningCard is still null when the load has not completed, and the page then just
		// closes.
		if (learningCard != null) {
			if (learningCard.getCondition() != null) { 
				List<Picture> planImageList = learningCard.getCondition().get(0).getAppendix();
				List<Picture> feedbackImageList = learningCard.getCondition().get(1).getAppendix();
				List<Picture> homeworkImageList = learningCard.getCondition().get(2).getAppendix();
				
				// A picture without an id is a newly picked local photo that has not been
				// uploaded.
				for (Picture pic : planImageList) {
					if (pic.getId() == null) {
						isChangedPic = true;
						break;
					}
				}
				for (Picture pic : feedbackImageList) {
					if (pic.getId() == null) {
						isChangedPic = true;
						break;
					}
				}
				for (Picture pic : homeworkImageList) {
					if (pic.getId() == null) {
						isChangedPic = true;
						break;
					}
				}
			}
			
			// Leaves silently only when all three texts equal the load-time snapshot and no
			// picture changed.
			if (oldPlan.equals(learningCard.getCondition().get(0).getText())
					&& oldFeedback.equals(learningCard.getCondition().get(1).getText())
					&& oldHomework.equals(learningCard.getCondition().get(2).getText())
					&& !isChangedPic) {
				setResult2();
				finish();
			} else {
				final ConfirmDialog confirmDialog = new ConfirmDialog(
						LearningCardActivity.this, "提示", "学情卡有修改，是否提交？", "是", "否");
				confirmDialog.setCancelable(false);
				confirmDialog
						.setCallback(new ConfirmDialog.DialogCallback() {
							@Override
							public void doConfirm() {
								confirmDialog.dismiss();
								// Passing false makes submit finish the activity after a
								// successful save.
								submit(false);
							}

							@Override
							public void doCancel() {
								setResult2();
								finish();
							}
						});
				confirmDialog.show();
			}
		} else {
			setResult2();
			finish();
		}
	}

	/**
	 * Toggles between read and edit mode. It switches field editability, the remaining-character
	 * counters and the header label, then redraws the images because slot visibility and
	 * placeholders depend on isReadMode.
	 */
	private void changeMode() {
		TextView btnOther = (TextView) header.findViewById(R.id.btnOther);

		if (!isReadMode) {
			isReadMode = true;
			etPlan.setEnabled(false);
			etFeedback.setEnabled(false);
			etHomework.setEnabled(false);
			
			remainingWordsNumberPlan.setVisibility(View.INVISIBLE);
			remainingWordsNumberFeedback.setVisibility(View.INVISIBLE);
			remainingWordsNumberHomework.setVisibility(View.INVISIBLE);
			
			btnOther.setText("编辑");
			showImages();
		} else {
			isReadMode = false;
			etPlan.setEnabled(true);
			etFeedback.setEnabled(true);
			etHomework.setEnabled(true);
			
			remainingWordsNumberPlan.setVisibility(View.VISIBLE);
			remainingWordsNumberFeedback.setVisibility(View.VISIBLE);
			remainingWordsNumberHomework.setVisibility(View.VISIBLE);
			
			
			btnOther.setText("提交");
			showImages();
		}
	}

	/**
	 * 注册系统推送广播
	 */
	private void addBrodcastAction() {
		// Registers a listener for the system message action. Receiving it only marks that the
		// caller should refresh when this page closes.
		Intent sysMsgIntent = new Intent(
				"com.galbebex.mobile.teacher.SYS_MSG_RECEIVER");
		addCanReceiveAction(sysMsgIntent,
				new OnActionResponse() {

					@Override
					public void onResponse(Intent intent) {
						isNeedRefresh = true;
					}
				});
	}

}
