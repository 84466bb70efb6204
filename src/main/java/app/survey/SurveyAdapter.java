/*
 * Shows one question per SurveyItem in a RecyclerView and records answers straight into those
 * items. The position of a row picks its input, one of three radio groups or a text field, and
 * that input's listener sets the item's state and answered flag. buildSummary, which the adapter
 * never calls itself, walks the same list in order and passes the listener a text summary, an
 * upload flag and the list. The items list is thus state shared between the row listeners and the
 * summary.
 */
package app.survey;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.EditTextCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.storage2.SurveyItem;

import java.util.List;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.QuestionViewHolder> {

    //----------------------------------------------------------------------------------------------
    // Classes
    //----------------------------------------------------------------------------------------------

    class QuestionViewHolder extends RecyclerView.ViewHolder {

        private TextViewCustomFont questionView;
        private EditTextCustomFont answerEdit;
        private RadioGroup radioOne;
        private RadioGroup radioTwo;
        private RadioGroup radioThree;
        /**
         * Kept so that a rebind can remove the watcher it added before; without that, a recycled
         * row would keep writing its text into every item it showed earlier.
         */
        private TextWatcher answerWatcher;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionView = (TextViewCustomFont) itemView.findViewById(R.id.text_view_question);
            answerEdit = (EditTextCustomFont) itemView.findViewById(R.id.etDescription);
            radioOne = (RadioGroup) itemView.findViewById(R.id.radioGroup1);
            radioTwo = (RadioGroup) itemView.findViewById(R.id.radioGroup2);
            radioThree = (RadioGroup) itemView.findViewById(R.id.radioGroup3);
        }

        public void bindQuestion(SurveyItem item, int position) {

            // The position picks the input: 0 uses the first radio group, 1 to 3 the second, 4 the
            // third, and 5 or more the text field.
            if (position == 0) {

                radioOne.setVisibility(View.VISIBLE);
                radioTwo.setVisibility(View.GONE);
                radioThree.setVisibility(View.GONE);
                answerEdit.setVisibility(View.GONE);

            } else if (position == 1 || position == 2 || position == 3) {

                radioOne.setVisibility(View.GONE);
                radioTwo.setVisibility(View.VISIBLE);
                radioThree.setVisibility(View.GONE);
                answerEdit.setVisibility(View.GONE);

            } else if (position == 4) {

                radioOne.setVisibility(View.GONE);
                radioTwo.setVisibility(View.GONE);
                answerEdit.setVisibility(View.GONE);
                radioThree.setVisibility(View.VISIBLE);

            } else {

                radioOne.setVisibility(View.GONE);
                radioTwo.setVisibility(View.GONE);
                radioThree.setVisibility(View.GONE);
                answerEdit.setVisibility(View.VISIBLE);
            }

            // A radio group holds only one change listener, so setting it here replaces the one
            // from the last bind; text watchers, by contrast, pile up.
            radioOne.setOnCheckedChangeListener((radioGroup, i) -> setRadioOneAnswer(item, radioGroup, i));

            radioTwo.setOnCheckedChangeListener((radioGroup, i) -> setRadioTwoAnswer(item, radioGroup, i));

            radioThree.setOnCheckedChangeListener((radioGroup, i) -> setRadioThreeAnswer(item, radioGroup, i));

            answerEdit.removeTextChangedListener(answerWatcher);
            answerEdit.addTextChangedListener(
                    answerWatcher = new TextWatcher() {

                        @Override
                        public void beforeTextChanged(
                                CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Non-empty text stores the answer and marks the item answered;
                            // clearing the field empties the state and unmarks it, so buildSummary
                            // then treats the item as unanswered.
                            if (s.length() != 0) {
                                item.setState(s.toString());
                                item.setMounted(true);
                            } else {
                                item.setState("");
                                item.setMounted(false);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
        }

        public void setQuestionText(String question) {
            questionView.setText(question);
        }
    }

    /**
     * Receives the summary text, whether upload should be enabled, and the adapter's own item list
     * rather than a copy.
     */
    public interface SurveyAdapterListener {
        void onSummaryChanged(String summary, boolean enableUpload, List<SurveyItem> deviceAnswer);
    }

    //----------------------------------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------------------------------

    private Context context;
    private LayoutInflater inflater;

    /**
     * The row listeners change these elements in place, and buildSummary reads them back.
     */
    private List<SurveyItem> items;
    private SurveyAdapterListener listener;

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    public SurveyAdapter(
            Context context,
            List<SurveyItem> items,
            SurveyAdapterListener surveyAdapterListener) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.listener = surveyAdapterListener;
    }

    //----------------------------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------------------------

    private static void setRadioOneAnswer(SurveyItem item, RadioGroup radioGroup, int i) {
        // i is the id of the newly checked button; its tag, which must be a String, becomes the
        // stored answer.
        CompoundButton radioButton = (CompoundButton) radioGroup.findViewById(i);
        item.setState((String) radioButton.getTag());
        item.setMounted(true);
    }

    /**
     * Same as setRadioOneAnswer, for the second group.
     */
    private static void setRadioTwoAnswer(SurveyItem item, RadioGroup radioGroup, int i) {
        CompoundButton radioButton = (CompoundButton) radioGroup.findViewById(i);
        item.setState((String) radioButton.getTag());
        item.setMounted(true);
    }

    /**
     * Same again, for the third group.
     */
    private static void setRadioThreeAnswer(SurveyItem item, RadioGroup radioGroup, int i) {
        CompoundButton radioButton = (CompoundButton) radioGroup.findViewById(i);
        item.setState((String) radioButton.getTag());
        item.setMounted(true);
    }

    /**
     * Walks the items in order and reports to the listener once. An answered item adds a block and
     * enables upload. An unanswered item 4 still adds a block when item 3's state is not the yes
     * tag, and item 5 always adds one. Any other unanswered item stops the walk and reports the
     * text so far with upload off. Example: with items 0 to 3 answered, item 3 not yes, and 4 and
     * 5 blank, the summary has six blocks and upload is on. The same case with item 3 set to yes
     * stops at item 4 with four blocks and upload off.
     */
    public void buildSummary() {
        StringBuilder summary = new StringBuilder();
        boolean enableUpload = false;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isMounted()) {
                    // Each block is a newline, the label, a newline, the answer prefix string
                    // followed by the state, and a final newline.
                    summary.append("\n");
                    summary.append(items.get(i).getLabel());
                    summary.append("\n");
                    summary.append(context.getResources().getString(R.string.str_answer));
                    summary.append(items.get(i).getState());
                    summary.append("\n");
                    enableUpload = true;
                } else if (i == 4
                        && !items.get(3)
                        .getState()
                        .equals(context.getResources().getString(R.string.tag_yes))) {
                    summary.append("\n");
                    summary.append(items.get(i).getLabel());
                    summary.append("\n");
                    summary.append(context.getResources().getString(R.string.str_answer));
                    summary.append(items.get(i).getState());
                    summary.append("\n");
                } else if (i == 5) {
                    summary.append("\n");
                    summary.append(items.get(i).getLabel());
                    summary.append("\n");
                    summary.append(context.getResources().getString(R.string.str_answer));
                    summary.append(items.get(i).getState());
                    summary.append("\n");
                } else {
                    listener.onSummaryChanged(summary.toString(), false, items);
                    return;
                }
            }
            // Upload is on only if some item was answered; with a non-empty list, item 0 must be
            // answered to get here, so the listener is always called.
            if (enableUpload)
                listener.onSummaryChanged(summary.toString(), true, items);
        } else {
            // A null or empty list reports an empty summary with upload off.
            listener.onSummaryChanged(summary.toString(), false, items);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Inherited Methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        SurveyItem item = items.get(position);
        // The row shows the item's name, while the summary uses its label.
        holder.setQuestionText(item.getName());
        holder.bindQuestion(item, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the view to the RecyclerView.
        View view = inflater.inflate(R.layout.layout_survey_question, parent, false);
        return new QuestionViewHolder(view);
    }
}
