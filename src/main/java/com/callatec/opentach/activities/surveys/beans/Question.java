/*
 * Holds a question's name and its options. It can travel inside a Serializable QuestionList or as
 * a Parcelable on its own. In the parcel form writeToParcel writes the name, the option count, and
 * then each option's id and name, and the Parcel constructor reads them back in that same order.
 */
package com.callatec.opentach.activities.surveys.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question and its options. Serializable inside a QuestionList extra, Parcelable as a
 * QuestionFragment argument.
 */
public class Question implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected List<Option> options = new ArrayList<Option>();

	public Question() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes. For example, a question with two
	 * options reads one string, the count 2, and then four strings.
	 */
	protected Question(Parcel in) {
		name = in.readString();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			Option option = new Option();
			option.setIdOption(in.readString());
			option.setName(in.readString());
			options.add(option);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(options.size());
		for (Option option : options) {
			dest.writeString(option.getIdOption());
			dest.writeString(option.getName());
		}
	}

	/**
	 * Android looks up this field by the name CREATOR to rebuild a Question from a parcel.
	 */
	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
		@Override
		public Question createFromParcel(Parcel in) {
			return new Question(in);
		}

		@Override
		public Question[] newArray(int size) {
			return new Question[size];
		}
	};

}
