/*
 * A compound input row built from an inflated layout: a leading icon, an optional area-code
 * section, an edit text and an operation icon whose role (drop-down toggle, password visibility
 * toggle, phone input or nothing) is chosen by an operation type string from XML attributes,
 * setEtOperation or refreshOperation. Clicks, touches, focus changes and text changes from the
 * child views all come back to this one instance, which picks a branch by the source view and the
 * current operationType and then calls the matching listener field. Password display is kept as
 * pwdVisible together with the edit text's input type, and the drop-down state as dropOn plus a
 * rotation left on the operation icon.
 */
package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.util.ReboundUtil;

public class EditInputView extends RelativeLayout implements
    View.OnFocusChangeListener, View.OnClickListener, TextWatcher, View.OnTouchListener {
  /**
   * Operation type strings, compared against the XML operation and input_type attributes and
   * against operationType.
   */
  public static final String OPERATION_TYPE_DROP = "drop";
  public static final String OPERATION_TYPE_PASSWORD = "password";
  public static final String OPERATION_TYPE_PHONE = "phone";
  public static final String OPERATION_TYPE_NONE = "none";

  private LinearLayout areaCodeLayout;
  private TextView areaCodeTv;
  private ImageView areaCodeDropIv;
  private ImageView iconIv;
  private EditText editText;
  private ImageView operationIv;

  /**
   * Current mode, assigned only in showOperationIcon; null until an operation is given.
   */
  private String operationType;
  /**
   * True while the text is shown unmasked; written by setPwdOn, setPwdOff and setInputTypeText,
   * read by togglePwdVisibility.
   */
  private boolean pwdVisible;
  /**
   * Last hint set, reapplied by setPwdOn after it changes the input type.
   */
  private String hint;

  /**
   * Rotation animations are built lazily on first use and reused afterwards.
   */
  private RotateAnimation openAnim;

  private RotateAnimation closeAnim;

  private OnEtFocusChangeListener focusChangeListener;
  private OnEtDropListener dropListener;
  private OnEtClickListener viewClickListener;
  private OnEtClickListener iconClickListener;
  private OnDropTextChangedListener dropTextChangedListener;
  /**
   * In password mode, true means typing masks the text and clearing it unmasks and leaves auto
   * mode; the operation icon stays hidden meanwhile.
   */
  boolean isAutoPwd = false;
  /**
   * Set in openDropDown and cleared in closeDropOn.
   */
  private boolean dropOn;

  /**
   * Host dialog; when set, opening the drop-down hides the keyboard and system UI of its window.
   */
  BaseDialog mBaseDialog = null;

  public EditInputView(Context context) {
    this(context, null);
  }

  public EditInputView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    // Inflated with this as parent and attached, so the child views live inside this layout.
    View view = LayoutInflater.from(context).inflate(R.layout.vsdk_view_editinput, this, true);
    iconIv = view.findViewById(R.id.view_editinput_icon_iv);
    iconIv.setOnClickListener(this);
    iconIv.setOnTouchListener(this);
    areaCodeLayout = view.findViewById(R.id.view_editinput_areacode_ll);
    areaCodeTv = view.findViewById(R.id.view_editinput_areacode_tv);
    areaCodeDropIv = view.findViewById(R.id.view_editinput_areacode_small_drop_iv);

    editText = view.findViewById(R.id.view_editinput_et);
    editText.setOnFocusChangeListener(this);
    editText.setOnClickListener(this);
    editText.setOnTouchListener(this);
    // Default hint, replaced below only when the hint attribute is non-empty.
    editText.setHint(R.string.vsdk_password_et_hint);
    operationIv = view.findViewById(R.id.view_editinput_operation_iv);
    operationIv.setOnClickListener(this);

    //加载属性
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.vsdk, 0, 0);
    // The typed array is recycled in finally so it is released even if a setter throws.
    try {
      //icon
      Drawable drawable = a.getDrawable(R.styleable.vsdk_icon);
      setEtIcon(drawable);
      //Input type
      String inputType = a.getString(R.styleable.vsdk_input_type);
      // An input_type other than password or phone leaves the layout's input type unchanged.
      if (OPERATION_TYPE_PASSWORD.equals(inputType)) {
        // The input starts masked.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      } else if (OPERATION_TYPE_PHONE.equals(inputType)) {
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
      }
      //Hint
      String hint = a.getString(R.styleable.vsdk_hint);
      setEtHint(hint);
      //Operation
      String operation = a.getString(R.styleable.vsdk_operation);
      setEtOperation(operation);
    } finally {
      a.recycle();
    }
  }

  /**
   * 移动光标到最后的位置
   */
  private void moveCursorToEnd() {
    String text = editText.getText().toString();
    // Selecting at the text length puts the cursor after the last character; empty text is
    // skipped.
    if (!TextUtils.isEmpty(text) && text.length() > 0) {
      editText.setSelection(editText.getText().toString().length());
    }
  }

  /**
   * 打开下拉菜单
   */
  private void openDropDown() {
    // Without a drop listener nothing happens: dropOn stays false and the icon does not rotate.
    if (dropListener == null) {
      return;
    }
    dropOn = true;
    //点击下拉框旋转180度
    startOpenAnimation(operationIv);
    Window window = mBaseDialog == null ? null : mBaseDialog.getWindow();
    if (window != null) {
      SoftKeyboardUtils.hideFromDecorView(mBaseDialog.superActivity, window);
      DialogControl.hideSystemUi(mBaseDialog.getWindow());
    }

    // Always reports true here; closeDropOn does not call this listener.
    dropListener.onEtDrop(this, dropOn);
  }

  /**
   * 操作图标被点击
   */
  private void onOperationClick() {
    // Any other type, such as phone or none, makes the click do nothing.
    if (OPERATION_TYPE_PASSWORD.equals(operationType)) {
      togglePwdVisibility();
    } else if (OPERATION_TYPE_DROP.equals(operationType)) {
      openDropDown();
    }
  }

  /**
   * 切换密码可见性
   */
  private void togglePwdVisibility() {
    if (pwdVisible) {
      setPwdOff();
    } else {
      setPwdOn();
    }
  }

  /**
   * Clears the drop state and rotates the icon back without notifying dropListener.
   */
  public void closeDropOn() {
    dropOn = false;
    startCloseAnimation(operationIv);
  }

  /**
   * 获取区号view
   */
  public TextView getEtAreaCodeTv() {
    return areaCodeTv;
  }

  /**
   * 获取区号的值
   */
  public String getEtAreaCodeValue() {
    if (areaCodeTv == null) {
      return null;
    }
    return areaCodeTv.getText().toString();
  }

  /**
   * 获取区号view是否显示
   */
  public int getEtAreaCodeVisibility() {
    // Returns -1 when the layout is missing, which matches none of the View visibility constants.
    return areaCodeLayout != null ? areaCodeLayout.getVisibility() : -1;
  }

  /**
   * 去除头尾空字符的输入内容
   */
  public String getInputText() {
    // Trimmed, so input made only of spaces reads as an empty string.
    return editText.getText().toString().trim();
  }

  @Override
  public void onClick(View v) {
    // The edit text, icon and operation icon share this listener; the source view picks the
    // branch.
    if (operationIv == v) {
      onOperationClick();
    } else if (editText == v) {
      if (viewClickListener != null) {
        viewClickListener.onClick();
      }
    } else if (iconIv == v) {
      if (iconClickListener != null) {
        iconClickListener.onClick();
      }
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    BlackLog.showLogD("onFocusChange -> " + hasFocus);
    // Gaining and losing focus both fire the view click listener, so it runs on focus changes as
    // well as on clicks.
    if (viewClickListener != null) {
      viewClickListener.onClick();
    }
    if (focusChangeListener != null) {
      focusChangeListener.onEtFocusChange(this, hasFocus);
    }
    // On losing focus in password mode, empty input switches to plain text with the hint reapplied
    // and non-empty input is masked; outside password mode both calls do nothing.
    if (!hasFocus) {
      String inputText = this.getInputText();
      BlackLog.showLogE("getInputText empty = " + TextUtils.isEmpty(inputText));
      if (TextUtils.isEmpty(inputText)) {
        setPwdOn();
      } else {
        setPwdOff();
      }
    }
  }

  /**
   * Runs only while this view is registered as a text watcher, which showOperationIcon does for
   * drop and password; the watcher stays after a later switch to phone or none, which is when
   * those branches apply.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    //AUTO 模式
    if (OPERATION_TYPE_PASSWORD.equals(operationType) && isAutoPwd) {
      // Example: in auto mode typing "a" masks the text; deleting it leaves s empty with count 0,
      // so auto mode ends, the icon shows and the text becomes plain.
      if (TextUtils.isEmpty(s) && (count == 0)) {
        resetAutoPwd();
        setInputTypeText();
      } else {
        setPwdOff();
      }
    } else if (OPERATION_TYPE_DROP.equals(operationType)
        || OPERATION_TYPE_PHONE.equals(operationType)
        || OPERATION_TYPE_NONE.equals(operationType)) {
      // Other modes notify only when the resulting text is non-empty after a real insertion or
      // deletion; emptying the field does not notify.
      if (!TextUtils.isEmpty(s)
          && ((before > 0) || (count > 0))
          && dropTextChangedListener != null) {
        dropTextChangedListener.onTextChanged();
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    //编辑框与区号的按压效果分别作用在图标与区号文字上
    View touchView = v;
    // Pressing the edit text animates the icon instead, and pressing the area-code layout animates
    // its text.
    if (v == editText) {
      //编辑框
      touchView = iconIv;
    } else if (v == areaCodeLayout) {
      //区号
      touchView = areaCodeTv;
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        ReboundUtil.onTouchDownByView(touchView);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        ReboundUtil.onTouchUpByView(touchView);
        break;
      default:
        break;
    }
    // Returns false so the event is not consumed and click and focus handling still run.
    return false;
  }

  /**
   * Clears any rotation kept by the fill-after drop animations before applying the new mode.
   */
  public void refreshOperation(String operation) {
    clearIconAnimation(operationIv);
    showOperationIcon(operation);
  }

  public void requestEtFocus() {
    editText.requestFocus();
  }

  /**
   * Sets auto mode without changing operationType; it only takes effect in onTextChanged when the
   * type is password.
   */
  public void setAutoPwd_On() {
    isAutoPwd = true;
    operationIv.setVisibility(View.GONE);
  }

  public void setBaseDialog(BaseDialog mBaseDialog) {
    this.mBaseDialog = mBaseDialog;
  }

  public void setDropEtTextChangedListener(OnDropTextChangedListener listener) {
    this.dropTextChangedListener = listener;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    editText.setEnabled(enabled);
  }

  /**
   * 设置区号最右侧图标的是否显示
   *
   * @param visibility 图标的可见性
   */
  public void setEtAreaCodeDropIvVisibility(int visibility) {
    if (areaCodeDropIv != null) {
      areaCodeDropIv.setVisibility(visibility);
    }
  }

  /**
   * 设置区号的点击事件
   */
  public void setEtAreaCodeOnClick(View.OnClickListener listener) {
    // The touch listener is attached even when listener is null, so the press effect works without
    // a click action.
    if (areaCodeLayout != null) {
      areaCodeLayout.setOnTouchListener(this);
      if (listener != null) {
        areaCodeLayout.setOnClickListener(listener);
      }
    }
  }

  /**
   * 设置区号的值
   */
  public void setEtAreaCodeValue(String value) {
    if (areaCodeTv != null) {
      areaCodeTv.setText(value);
    }
  }

  /**
   * 设置区号view是否显示
   */
  public void setEtAreaCodeVisibility(int visibility) {
    if (areaCodeLayout != null) {
      areaCodeLayout.setVisibility(visibility);
    }
  }

  public void setEtHint(String text) {
    // Null or empty text is ignored and the current hint kept; setInputHint below accepts any
    // value.
    if (!TextUtils.isEmpty(text)) {
      this.hint = text;
      this.editText.setHint(text);
    }
  }

  /**
   * 设置编辑框icon
   */
  public void setEtIcon(Drawable drawable) {
    if (drawable != null) {
      iconIv.setImageDrawable(drawable);
    }
  }

  public void setEtOperation(String text) {
    // Null or empty text is ignored, so the current mode stays.
    if (!TextUtils.isEmpty(text)) {
      this.showOperationIcon(text);
    }
  }

  public void setInputHint(String hint) {
    this.hint = hint;
    editText.setHint(hint);
  }

  /**
   * 设置最大输入长度
   *
   * @param length 输入长度
   */
  public void setInputMaxLength(int length) {
    // Replaces all existing input filters with a single length filter.
    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
  }

  public void setInputText(String text) {
    editText.setText(text);
    moveCursorToEnd();
  }

  /**
   * Unmasks without checking operationType and without changing the operation icon.
   */
  public void setInputTypeText() {
    pwdVisible = true;
    editText.setInputType(InputType.TYPE_CLASS_TEXT);
  }

  public void setOnEtDropListener(OnEtDropListener listener) {
    this.dropListener = listener;
  }

  public void setOnEtFocusChangeListener(OnEtFocusChangeListener listener) {
    this.focusChangeListener = listener;
  }

  public void setOnEtIconClickListener(OnEtClickListener listener) {
    this.iconClickListener = listener;
  }

  /**
   * 设置事件监听
   */
  public void setOnEtViewClickListener(OnEtClickListener listener) {
    this.viewClickListener = listener;
  }

  /**
   * 密码模式
   */
  public void setPwdOff() {
    // Masks the input and shows the unvisible icon; does nothing outside password mode.
    if (OPERATION_TYPE_PASSWORD.equals(operationType)) {
      pwdVisible = false;
      operationIv.setImageResource(R.drawable.vsdk_password_unvisible);
      editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      moveCursorToEnd();
    }
  }

  /**
   * Unmasks and shows the visible icon, then reapplies the saved hint and moves the cursor to the
   * end; does nothing outside password mode.
   */
  public void setPwdOn() {
    if (OPERATION_TYPE_PASSWORD.equals(operationType)) {
      pwdVisible = true;
      operationIv.setImageResource(R.drawable.vsdk_password_visible);
      editText.setInputType(InputType.TYPE_CLASS_TEXT);
      setInputHint(hint);
      moveCursorToEnd();
    }
  }

  public static interface OnDropTextChangedListener {
    void onTextChanged();
  }

  public static interface OnEtClickListener {
    void onClick();
  }

  public static interface OnEtDropListener {
    void onEtDrop(View view, boolean dropOn);
  }

  public static interface OnEtFocusChangeListener {
    void onEtFocusChange(View view, boolean hasFocus);
  }

  /**
   * Rotates from 0 to 179 degrees about the view centre over 250 ms and keeps the end pose through
   * fill-after; the close animation runs from 180 to 359, so the icon keeps turning one way.
   */
  private void startOpenAnimation(View v) {
    if (v != null) {
      if (openAnim == null) {
        openAnim =
            new RotateAnimation(0, 179, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        openAnim.setInterpolator(new LinearInterpolator());
        openAnim.setFillAfter(true);
        openAnim.setDuration(250);
      }
      v.startAnimation(openAnim);
    }
  }

  /**
   * Each call reassigns operationType and the click listener, and drop or password registers this
   * as a text watcher again; an unknown type sets operationType but leaves the icon as it was.
   */
  private void showOperationIcon(String operationType) {
    BlackLog.showLogW("showOperationIcon operation = " + operationType);
    this.operationType = operationType;
    operationIv.setOnClickListener(this);

    //设置操作按钮的状态
    if (OPERATION_TYPE_DROP.equals(operationType)) {
      operationIv.setImageResource(R.drawable.vsdk_drop);
      operationIv.setVisibility(View.VISIBLE);
      editText.addTextChangedListener(this);
    } else if (OPERATION_TYPE_PASSWORD.equals(operationType)) {
      operationIv.setImageResource(R.drawable.vsdk_password_visible);
      operationIv.setVisibility(View.VISIBLE);
      editText.addTextChangedListener(this);
    } else if (OPERATION_TYPE_PHONE.equals(operationType)) {
      operationIv.setVisibility(View.GONE);
      // Phone mode also switches the edit text to the phone input type.
      editText.setInputType(InputType.TYPE_CLASS_PHONE);
    } else if (OPERATION_TYPE_NONE.equals(operationType)) {
      operationIv.setVisibility(View.GONE);
    }
  }

  /**
   * Leaves auto mode and shows the operation icon again.
   */
  private void resetAutoPwd() {
    isAutoPwd = false;
    operationIv.setVisibility(View.VISIBLE);
  }

  private void clearIconAnimation(View v) {
    if (v != null) {
      v.clearAnimation();
    }
  }

  private void startCloseAnimation(View view) {
    if (view != null) {
      if (closeAnim == null) {
        closeAnim =
            new RotateAnimation(180, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        closeAnim.setInterpolator(new LinearInterpolator());
        closeAnim.setFillAfter(true);
        closeAnim.setDuration(250);
      }
      view.startAnimation(closeAnim);
    }
  }

  /**
   * Left empty; only onTextChanged reacts to edits.
   */
  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }
}
