/*
 * Runs the age and gender pickers of the feedback form. Each button opens a single-choice dialog
 * over localized names, and the pick is kept as an index into a names array that must line up with
 * a fixed value array. onFinishInflate loads and checks both arrays before wiring the buttons, so
 * the view works only when inflated from XML. Callers read results through hasAge/getAge and
 * hasGender/getGender, and move the two indexes to and from FeedbackPrefs with saveSelection,
 * restoreSelection and clearSelection; -1 means nothing chosen throughout.
 */
package com.baidu.gamebox.module.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.yunapp.R;
import com.daldato.optimizer.ui.SingleChoiceDialog;

import java.util.Locale;

/**
 * 意见反馈界面包含Spinner的View，该类主要功能如下：
 * <ul>
 *     <li>加载包含spinner的界面框架</li>
 *     <li>提供统一获取意见反馈中age及gender的接口，比如:hasAge()/getAge()</li>
 *     <li>清除已选择的数据</li>
 *     <li>暂存当前用户选择的数据</li>
 *     <li>在需要时恢复暂存的数据到view中</li>
 * </ul>
 *
 */
public class FeedbackSpinnerFrameView extends LinearLayout implements View.OnClickListener {

    /**
     * 对应前端选项框显示的年龄，用户选择完年龄后，返回的值即为该数组中的数据
     */
    private static final int[] ageValues = new int[]{12, 16, 22, 30, 40, 50, 60};

    /**
     * 对应前端选项框显示的性别，用户选择完性别后，返回的值即为该数组中的数据
     */
    private static final int[] genderValues = new int[]{1, -1};

    // 年龄及性别对应控件
    private Button ageSpinner;
    private Button genderSpinner;

    // 存放根据当前Locale选择的年龄及性别对应的信息
    private String[] ageNames;
    private String[] genderNames;

    // 当前年龄及性别
    private int ageIndex = -1;
    /**
     * Both indexes start at -1, so before any pick or restore hasAge and hasGender return false
     * and the buttons keep their layout text.
     */
    private int genderIndex = -1;

    public FeedbackSpinnerFrameView(Context context) {
        super(context);
    }

    public FeedbackSpinnerFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 加载年龄及性别对应的数值及文本信息
        loadOptions();

        ageSpinner = (Button) findViewById(R.id.age_spinner);
        ageSpinner.setOnClickListener(this);
        genderSpinner = (Button) findViewById(R.id.gender_spinner);
        genderSpinner.setOnClickListener(this);
    }

    /**
     * 加载年龄及性别对应的数值及文本信息
     */
    private void loadOptions() {
        ageNames = getResources().getStringArray(R.array.feedback_age_array);
        genderNames = getResources().getStringArray(R.array.feedback_gender_array);
        // Positions picked in the dialog index ageValues directly, so a translated array whose
        // count differs from the seven values would map choices to wrong or absent ages; failing
        // here, with the locale in the message, surfaces that at inflation instead.
        if (ageNames.length != ageValues.length) {
            throw new RuntimeException(
                    "Bad state! Age name array and value array has different size." +
                            " Locale: " + Locale.getDefault()
            );
        }
        if (genderNames.length != genderValues.length) {
            throw new RuntimeException(
                    "Bad state! Gender name array and value array has different size." +
                            " Locale: " + Locale.getDefault()
            );
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.age_spinner) {
            showAgeDialog();
        } else if (viewId == R.id.gender_spinner) {
            showGenderDialog();
        }
    }

    /**
     * 用户点击后显示年龄选择框
     */
    private void showAgeDialog() {
        SingleChoiceDialog dialog = new SingleChoiceDialog(getContext());
        dialog.setTitle(R.string.feedback_age_spinner);
        // Preselects the current index so reopening the dialog shows the previous choice; the
        // listener writes the picked position straight back through setAge.
        dialog.setItems(ageNames).setSelection(ageIndex);
        dialog.setOnItemSelectedListener(new SingleChoiceDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                setAge(position);
            }
        });
        dialog.show();
    }

    /**
     * 用户点击后显示性别选择框
     */
    private void showGenderDialog() {
        SingleChoiceDialog dialog = new SingleChoiceDialog(getContext());
        dialog.setTitle(R.string.feedback_gender_spinner);
        dialog.setItems(genderNames).setSelection(genderIndex);
        dialog.setOnItemSelectedListener(new SingleChoiceDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                setGender(position);
            }
        });
        dialog.show();
    }

    /**
     * 当前是否选择了年龄（用于界面保存缓存数据时）
     *
     * @return true 表示选择了年龄 false 反之
     */
    public boolean hasAge() {
        return ageIndex != -1;
    }

    /**
     * 获取用户选择的年龄
     *
     * @return 方便使用@see #hasAge()来判断当前是否已选择了年龄
     */
    public int getAge() {
        // Precondition: hasAge() is true, since ageIndex -1 indexes out of bounds. Example: the
        // third dialog item gives index 2, which returns 22.
        return ageValues[ageIndex];
    }

    /**
     * 设置选中的年龄
     *
     * @param age       年龄所对应的索引值
     */
    private void setAge(int age) {
        // Index -1 puts the placeholder string, the same one used as the dialog title, back on the
        // button; any other value must lie within ageNames.
        ageIndex = age;
        if (ageIndex == -1) {
            ageSpinner.setText(R.string.feedback_age_spinner);
        } else {
            ageSpinner.setText(ageNames[ageIndex]);
        }
    }

    /**
     * 当前是否选择了性别（用于界面保存缓存数据时）
     *
     * @return true 表示选择了性别 false 反之
     */
    public boolean hasGender() {
        return genderIndex != -1;
    }

    /**
     * 获取用户选择的性别
     *
     * @return 方便使用@see #hasGender()来判断当前是否已选择了性别
     */
    public int getGender() {

        // Same precondition as getAge, so check hasGender() first. Index 0 returns 1 and index 1
        // returns -1, so a returned -1 here is a real choice, unlike genderIndex -1.
        return genderValues[genderIndex];
    }

    /**
     * 设置选中的性别
     *
     * @param gender    性别所对应的索引值
     */
    private void setGender(int gender) {
        genderIndex = gender;
        if (genderIndex == -1) {
            genderSpinner.setText(R.string.feedback_gender_spinner);
        } else {
            genderSpinner.setText(genderNames[genderIndex]);
        }
    }

    /**
     * 清除已选择的数据
     */
    public void clearSelection() {
        // Resets both buttons to placeholders and also overwrites the stored indexes, so a later
        // restoreSelection shows nothing chosen rather than the earlier pick.
        setAge(-1);
        setGender(-1);

        final Context context = getContext();
        FeedbackPrefs.setAgeIndex(context, -1);
        FeedbackPrefs.setGenderIndex(context, -1);
    }

    /**
     * 暂存当前用户选择的数据
     */
    public void saveSelection() {
        final Context context = getContext();
        FeedbackPrefs.setAgeIndex(context, ageIndex);
        FeedbackPrefs.setGenderIndex(context, genderIndex);
    }

    /**
     * 在需要时恢复暂存的数据到view中
     */
    public void restoreSelection() {
        // Goes through setAge/setGender so the button labels follow the stored indexes; each
        // stored value must be -1 or an index saved from these same arrays.
        final Context context = getContext();
        // 默认值为-1 表示用户未输入选择年龄
        setAge(FeedbackPrefs.getAgeIndex(context, -1));
        // 默认值为-1 表示用户未输入选择性别
        setGender(FeedbackPrefs.getGenderIndex(context, -1));
    }
}
