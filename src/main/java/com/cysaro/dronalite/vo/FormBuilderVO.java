package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One control of a form (control_list): its type, texts, options, grid rows and the answers given.
 * The property names are the keys the content parser reads back from stored JSON (cid, type,
 * header, place_holder, help_text, tooltip_text, required, include_other, include_other_text,
 * option_list, selected_index, row). DataVO holds a list of these and is serialized, so this class
 * stays Serializable. Strings start as "" and lists and the map start empty.
 */
public class FormBuilderVO implements Serializable {

	private String cid = "";
	private String type = "";
	private String header = "";
	private String place_holder = "";
	private String help_text = "";
	private String tooltip_text = "";
	private boolean required;
	private boolean include_other;
	private String include_other_text = "";
	private ArrayList<OptionsVO> option_list = new ArrayList<OptionsVO>();
	/**
	 * The indices the server marks as chosen.
	 */
	private ArrayList<Integer> selected_index = new ArrayList<Integer>();
	/**
	 * The indices chosen on screen, first copied from selected_index.
	 */
	private ArrayList<Integer> selected_Index_To_Show = new ArrayList<Integer>();
	/**
	 * Answer text by option index.
	 */
	private HashMap<Integer, String> answerMap = new HashMap<Integer, String>();
	private ArrayList<GridRowVO> row = new ArrayList<GridRowVO>();
	private String subAns = "";
	private boolean notApplicable;

	public FormBuilderVO() {
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getPlace_holder() {
		return place_holder;
	}

	public void setPlace_holder(String place_holder) {
		this.place_holder = place_holder;
	}

	public String getHelp_text() {
		return help_text;
	}

	public void setHelp_text(String help_text) {
		this.help_text = help_text;
	}

	public String getTooltip_text() {
		return tooltip_text;
	}

	public void setTooltip_text(String tooltip_text) {
		this.tooltip_text = tooltip_text;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isInclude_other() {
		return include_other;
	}

	public void setInclude_other(boolean include_other) {
		this.include_other = include_other;
	}

	public String getInclude_other_text() {
		return include_other_text;
	}

	public void setInclude_other_text(String include_other_text) {
		this.include_other_text = include_other_text;
	}

	public ArrayList<OptionsVO> getOption_list() {
		return option_list;
	}

	public void setOption_list(ArrayList<OptionsVO> option_list) {
		this.option_list = option_list;
	}

	public ArrayList<Integer> getSelected_index() {
		return selected_index;
	}

	public void setSelected_index(ArrayList<Integer> selected_index) {
		this.selected_index = selected_index;
	}

	public ArrayList<Integer> getSelected_Index_To_Show() {
		return selected_Index_To_Show;
	}

	public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
		this.selected_Index_To_Show = selected_Index_To_Show;
	}

	public HashMap<Integer, String> getAnswerMap() {
		return answerMap;
	}

	public void setAnswerMap(HashMap<Integer, String> answerMap) {
		this.answerMap = answerMap;
	}

	public ArrayList<GridRowVO> getRow() {
		return row;
	}

	public void setRow(ArrayList<GridRowVO> row) {
		this.row = row;
	}

	public String getSubAns() {
		return subAns;
	}

	public void setSubAns(String subAns) {
		this.subAns = subAns;
	}

	public boolean isNotApplicable() {
		return notApplicable;
	}

	public void setNotApplicable(boolean notApplicable) {
		this.notApplicable = notApplicable;
	}
}
