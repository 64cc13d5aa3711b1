/*
 * Holds a station code and three name variants, nameRu, nameUa and nameEn, each set once in the
 * constructor and exposed read-only.
 */
package org.brirelia.domain;

public class Station {
	private String code;
	private String nameRu;
	private String nameUa;
	private String nameEn;
	
	public Station(String code, String nameRu, String nameUa, String nameEn) {
		this.code = code;
		this.nameRu = nameRu;
		this.nameUa = nameUa;
		this.nameEn = nameEn;
	}

	public String getCode() {
		return code;
	}

	public String getNameEn() {
		return nameEn;
	}

	public String getNameRu() {
		return nameRu;
	}
	
	public String getNameUa() {
		return nameUa;
	}
	
	

}
