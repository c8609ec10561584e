/*
 * Binds each exam ListData to one recycled row: the exam's colour on a strip, plus its type,
 * maximum marks, marks obtained and percentage as text. There are as many rows as the list holds,
 * and the list is kept by reference, not copied.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.List;

/**
 * RecyclerView rows of a student's exams: exam type, maximum marks, marks obtained and
 * percentage, beside the exam's colour.
 */
public class ExamTabularAdapter extends RecyclerView.Adapter<ExamTabularAdapter.MyViewHolder> {

    private List<ListData> examList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View color;
        public TextView examType, maxMarks, marksObtained, percentage;

        public MyViewHolder(View view) {
            super(view);
            color = view.findViewById(R.id.view_Exam_Color);
            examType = (TextView) view.findViewById(R.id.textView_Exam_Type);
            maxMarks = (TextView) view.findViewById(R.id.textView_Exam_MaxMarks);
            marksObtained = (TextView) view.findViewById(R.id.textView_Exam_MarksObtained);
            percentage = (TextView) view.findViewById(R.id.textView_Exam_Percentage);
        }
    }

    public ExamTabularAdapter(List<ListData> examList) {
        this.examList = examList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exam_tabular_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ListData exam = examList.get(position);
        // Set on every bind so a recycled row does not keep another exam's colour.
        holder.color.setBackgroundColor(exam.getColor());
        holder.examType.setText(exam.getExamType());
        holder.maxMarks.setText(exam.getExamMaxMarks());
        holder.marksObtained.setText(exam.getExamMarksObtained());
        // String.valueOf makes the percentage text whatever its type; given as a bare int, setText
        // would look it up as a string resource id.
        holder.percentage.setText(String.valueOf(exam.getPercentage()));
    }

    @Override
    public int getItemCount() {
        return examList.size();
    }
}
