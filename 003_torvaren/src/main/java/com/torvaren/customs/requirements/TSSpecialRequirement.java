package com.torvaren.customs.requirements;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * ТС СТИ - требование к товару: строка выборки
 * TSSpecialRequirement (tssr) x TSSpecialRequirementList (tssrl) x
 * TSSpecialRequirementModeList (tssrml) из {@link TSSpecialRequirementObject}
 * (колонки с псевдонимами префикс_имя).
 */
public class TSSpecialRequirement {

	private Long id = null;

	private Date onDate = null;

	private Date offDate = null;

	/** Наименование требования */
	private String name = null;

	/** Код ТН ВЭД (или его начало) */
	private String nomenclatureCode = null;

	/** Код списка требований */
	private String requirementListCode = null;

	/** Текст требования */
	private String requirement = null;

	/** Наименование списка требований */
	private String listName = null;

	/** Код таможенной процедуры, для которой действует список */
	private String customsModeCode = null;

	public void load(ResultSet rs) throws SQLException {
		id = rs.getLong("tssr_id");
		onDate = rs.getDate("tssr_onDate");
		offDate = rs.getDate("tssr_offDate");
		name = rs.getString("tssr_name");
		nomenclatureCode = rs.getString("tssr_nomenclatureCode");
		requirementListCode = rs.getString("tssr_requirementListCode");
		requirement = rs.getString("tssr_requirement");
		listName = rs.getString("tssrl_name");
		customsModeCode = rs.getString("tssrml_customsModeCode");
	}

	public String getNomenclatureCode() {
		return nomenclatureCode;
	}

	public String getRequirement() {
		return requirement;
	}

	public String getListName() {
		return listName;
	}

	public String getCustomsModeCode() {
		return customsModeCode;
	}
}
