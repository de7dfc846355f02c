/*
 * Stores a course's id and name through SelectableInfo, plus two counts read once when the object
 * is built, and passes them between screens as a Parcelable. The parcel constructor reads fields
 * in the same order writeToParcel writes them.
 */
package com.dorroza.quickkey.adapters.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorroza.quickkey.dao.Course;

/**
 * A course as shown in lists: id, name and its student and quiz counts.
 */
public class CourseInfo extends SelectableInfo {

    int numberOfStudents;
    int numberOfQuizzes;

    public CourseInfo(Course course) {
        super(course.getId(), course.getName());
        numberOfStudents = course.getNumberOfStudents();
        // Takes the size of the course's quiz list as returned; no entries are filtered out here.
        numberOfQuizzes = course.getQuizzes().size();
    }

    protected CourseInfo(Parcel in) {
        super(in);
        // Reads after the SelectableInfo fields and in the same order writeToParcel writes them;
        // reading in another order would swap the two counts.
        numberOfStudents = in.readInt();
        numberOfQuizzes = in.readInt();
    }

    public int getNumberOfStudents() { return numberOfStudents; }
    public int getNumberOfQuizzes() { return numberOfQuizzes; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(numberOfStudents);
        dest.writeInt(numberOfQuizzes);
    }

    public static final Parcelable.Creator<CourseInfo> CREATOR = new Parcelable.Creator<CourseInfo>() {
        @Override
        public CourseInfo createFromParcel(Parcel in) {
            return new CourseInfo(in);
        }

        @Override
        public CourseInfo[] newArray(int size) {
            return new CourseInfo[size];
        }
    };
}
