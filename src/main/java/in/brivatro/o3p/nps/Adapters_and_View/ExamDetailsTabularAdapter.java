/*
 * Binds each subject ListData to one inflated row: a colour strip and four text columns. The list
 * is kept by reference and its size is the row count, so changes the caller makes show only after
 * the adapter is notified.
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
 * RecyclerView rows of one exam's subjects: subject, maximum marks, marks obtained and percent,
 * beside the subject's colour.
 */
public class ExamDetailsTabularAdapter extends RecyclerView.Adapter<ExamDetailsTabularAdapter.MyViewHolder> {

    private List<ListData> subjectList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * A plain View used as a colour strip, not text.
         */
        public View color;
        public TextView subject, maxMarks, obtained, percent;

        public MyViewHolder(View view) {
            super(view);
            color = view.findViewById(R.id.view_ExamDetails_Color);
            subject = (TextView) view.findViewById(R.id.textView_ExamDetails_Subject);
            maxMarks = (TextView) view.findViewById(R.id.textView_ExamDetails_MaxMarks);
            obtained = (TextView) view.findViewById(R.id.textView_ExamDetails_Obtained);
            percent = (TextView) view.findViewById(R.id.textView_ExamDetails_Percent);
        }
    }

    public ExamDetailsTabularAdapter(List<ListData> subjectList) {
        this.subjectList = subjectList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exam_details_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ListData subject = subjectList.get(position);
        // Set on every bind, because rows are recycled and would otherwise keep another subject's
        // colour.
        holder.color.setBackgroundColor(subject.getColor());
        holder.subject.setText(subject.getSubject());
        // Values passed straight to setText must be text; a bare int would be read as a string
        // resource id.
        holder.maxMarks.setText(subject.getExamMaxMarks());
        holder.obtained.setText(subject.getExamMarksObtained());
        holder.percent.setText(subject.getPercent_Subject());
    }

    @Override
    public int getItemCount() {
        return subjectList.size();
    }
}
