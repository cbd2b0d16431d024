/*
 * Serializable holder for an array of characteristic strings and a list of Explain entries. Both
 * getters return the stored array and list themselves, so any change a caller makes writes through
 * to this object.
 */
package com.galbebex.mobile.teacher.model.business;

import java.io.Serializable;
import java.util.List;

public class Seniority implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String[] characteristics;
	private List<Explain> experiences;
	public String[] getCharacteristics() {
		return characteristics;
	}
	public void setCharacteristics(String[] characteristics) {
		this.characteristics = characteristics;
	}
	public List<Explain> getExperiences() {
		return experiences;
	}
	public void setExperiences(List<Explain> experiences) {
		this.experiences = experiences;
	}
	

}
