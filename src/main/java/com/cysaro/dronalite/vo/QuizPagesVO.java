/*
 * Holds one quiz question: its index, text, id, image URL and type, a sub-answer string, the
 * option list, the correct options, an integer answer list, an integer-keyed answer map and a list
 * of selected indices. Every accessor reads or replaces one field directly, and list and map
 * getters hand back the stored object itself. All field types (String, Integer, ArrayList, HashMap
 * and OptionsVO) are Serializable, so a filled instance can be serialized along with its enclosing
 * object.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class QuizPagesVO implements Serializable {

	private int index;
	private String question = "";
	/**
	 * id and qnImageUrl have no initializer and read as null until set, while the other Strings
	 * start as "".
	 */
	private String id;
	private String qnImageUrl;
	private String qType = "";
	private String subAns = "";
	/**
	 * The lists hold boxed Integer, so anslist.remove(2) removes the element at position 2 rather
	 * than the value 2; remove(Integer.valueOf(2)) removes by value.
	 */
	private ArrayList<Integer> anslist = new ArrayList<Integer>();
	private ArrayList<OptionsVO> correctOptionList = new ArrayList<OptionsVO>();
	private ArrayList<OptionsVO> optionList = new ArrayList<OptionsVO>();

	private HashMap<Integer, String> answerMap = new HashMap<Integer, String>();
	private ArrayList<Integer> selected_Index_To_Show = new ArrayList<Integer>();



	public int getIndex() {

		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getqType() {
		return qType;
	}

	public void setqType(String qType) {
		this.qType = qType;
	}

	public ArrayList<OptionsVO> getOptionList() {
		return optionList;
	}

	public void setOptionList(ArrayList<OptionsVO> optionList) {
		this.optionList = optionList;
	}

	public ArrayList<OptionsVO> getCorrectOptionList() {
		return correctOptionList;
	}

	public void setCorrectOptionList(ArrayList<OptionsVO> correctOptionList) {
		this.correctOptionList = correctOptionList;
	}

	public ArrayList<Integer> getAnslist() {
		return anslist;
	}

	public void setAnslist(ArrayList<Integer> anslist) {
		this.anslist = anslist;
	}

	public String getSubAns() {
		return subAns;
	}

	public void setSubAns(String subAns) {
		this.subAns = subAns;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * getQnurl and setQnurl are the accessors for qnImageUrl despite the different name.
	 */
	public String getQnurl() {
		return qnImageUrl;
	}

	public void setQnurl(String qurl) {
		this.qnImageUrl = qurl;
	}

	/**
	 * Returns the stored map itself, so entries a caller adds or removes change this question's
	 * answers.
	 */
	public HashMap<Integer, String> getAnswerMap() {
		return answerMap;
	}

	public void setAnswerMap(HashMap<Integer, String> answerMap) {
		this.answerMap = answerMap;
	}

	public ArrayList<Integer> getSelected_Index_To_Show() {
		return selected_Index_To_Show;
	}

	public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
		this.selected_Index_To_Show = selected_Index_To_Show;
	}


}
