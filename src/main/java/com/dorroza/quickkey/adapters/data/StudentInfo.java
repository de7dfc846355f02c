package com.dorroza.quickkey.adapters.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorroza.quickkey.dao.Student;

/**
 * A student as shown in lists. The name is the student's formal name, so lists, details and
 * results show the same format. The untaken count starts at 0 and is set by the list that needs
 * it.
 */
public class StudentInfo extends SelectableInfo implements Comparable<StudentInfo> {

    String filterName;
    int untakenQuizzes;

    public StudentInfo(Student student) {
        super(student.getId(), student.getFormalName());
        filterName = student.getFilterName();
    }

    protected StudentInfo(Parcel in) {
        super(in);
        filterName = in.readString();
        untakenQuizzes = in.readInt();
    }

    public String getCompleteName() { return name; }
    public String getFilterName() { return filterName; }
    public int getNumberOfUntakenQuizzes() { return untakenQuizzes; }

    public void setUntakenQuizzes(int untakenQuizzes) {
        this.untakenQuizzes = untakenQuizzes;
    }

    /**
     * By name ignoring case, then by id.
     */
    @Override
    public int compareTo(StudentInfo other) {
        String mine = name == null ? "" : name;
        String theirs = other.name == null ? "" : other.name;
        int result = mine.compareToIgnoreCase(theirs);
        if (result == 0) {
            result = Long.compare(id, other.id);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filterName);
        dest.writeInt(untakenQuizzes);
    }

    public static final Parcelable.Creator<StudentInfo> CREATOR = new Parcelable.Creator<StudentInfo>() {
        @Override
        public StudentInfo createFromParcel(Parcel in) {
            return new StudentInfo(in);
        }

        @Override
        public StudentInfo[] newArray(int size) {
            return new StudentInfo[size];
        }
    };
}
