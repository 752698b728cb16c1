/*
 * The functions the form fields of com.torvaren.ujs.engine.tag.Form call (onchange, onkeyup, onkeypress, onblur)
 * and the scripts the field controls send back (RunBefore, RunAfter). The form page includes it and sets _cid,
 * the context of its form.
 */
var _cid = null;
var _last = null;
var _mask = "";
var tabIndexz = [];

/** The page itself plays the frames the controls' scripts name (getTop().work.workInside). */
function getTop() {
	return {
		work: {workInside: window},
		setLast: function (name) {
			_last = name;
		}
	};
}

/** The form of the page, the one that holds the field of the given name. */
function _form(name) {
	var field = document.getElementsByName(name)[0];
	return field ? field.form : document.forms[0];
}

/**
 * Sends the form's fields to Synchronize1 for the field that changed and applies its answer.
 * typeName: the component of the field; noReset: keep the other fields of the component (else they are emptied
 * first, so that the classifier is searched by this field alone); iid: the classifier row picked.
 */
function synchronize(name, typeName, noReset, iid) {
	var form = _form(name);
	if (typeName && !noReset) {
		for (var i = 0; i < form.elements.length; i++) {
			var e = form.elements[i];
			if (e.name != name && e.name.indexOf(typeName + ".") == 0 && e.type != "hidden") {
				e.value = "";
			}
		}
	}
	var body = [];
	for (var i = 0; i < form.elements.length; i++) {
		var e = form.elements[i];
		if (e.name && !e.disabled && e.type != "submit" && e.type != "button") {
			body.push(encodeURIComponent(e.name) + "=" + encodeURIComponent(e.value));
		}
	}
	var url = "engine.do?cmd=Synchronize1&cid=" + _cid + "&op=none&currentName=" + encodeURIComponent(name);
	if (typeName) {
		url += "&typeName=" + encodeURIComponent(typeName);
	}
	if (iid) {
		url += "&iid=" + iid;
	}
	var req = new XMLHttpRequest();
	req.open("POST", url, true);
	req.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	req.setRequestHeader("Charset", "UTF-8");
	req.onreadystatechange = function () {
		if (req.readyState == 4 && req.status == 200) {
			_applyAnswer(req.responseText, typeName);
		}
	};
	req.send(body.join("&"));
}

/** The row iid of the component's classifier, picked in its filter (list page), fills the component. */
function synchronizePicked(typeName, iid) {
	var form = document.forms[0];
	for (var i = 0; i < form.elements.length; i++) {
		if (form.elements[i].name.indexOf(typeName + ".") == 0) {
			synchronize(form.elements[i].name, typeName, true, iid);
			return;
		}
	}
}

/** The answer: <json><![CDATA[{choices, messages, filter, RunBefore, RunAfter}]]></json>, or 0 when it failed. */
function _applyAnswer(xml, typeName) {
	var start = xml.indexOf("<![CDATA[");
	if (start < 0) {
		return; // <json>0</json>: the field has no classifier to synchronise with
	}
	var answer = JSON.parse(xml.substring(start + 9, xml.lastIndexOf("]]>")));
	_run(answer.RunBefore);
	for (var i = 0; i < answer.choices.length; i++) {
		_applyChoice(answer.choices[i]);
	}
	_showMessages(answer.messages);
	if (answer.filter == "1" && typeName) {
		window.open("engine.do?cmd=Null,CreateFilter&typeName=" + typeName + "&cid=" + _cid + ",csc&op=list", "_filter");
	}
	_run(answer.RunAfter);
}

/** One value per name sets the fields; several variants are offered to pick from. */
function _applyChoice(choice) {
	if (choice.values.length <= 1) {
		_setValues(choice.names, choice.values.length == 1 ? choice.values[0] : []);
		return;
	}
	var box = document.getElementById("_choices");
	var list = document.createElement("ul");
	for (var v = 0; v < choice.values.length; v++) {
		var item = document.createElement("li");
		var link = document.createElement("a");
		link.href = "#";
		link.appendChild(document.createTextNode(choice.values[v].join(" ")));
		link.onclick = (function (values) {
			return function () {
				_setValues(choice.names, values);
				box.removeChild(list);
				return false;
			};
		})(choice.values[v]);
		item.appendChild(link);
		list.appendChild(item);
	}
	box.appendChild(list);
}

function _setValues(names, values) {
	for (var k = 0; k < names.length && k < values.length; k++) {
		var field = document.getElementsByName(names[k])[0];
		if (field) {
			field.value = values[k];
		}
	}
}

function _showMessages(messages) {
	var box = document.getElementById("_messages");
	box.innerHTML = "";
	for (var i = 0; i < messages.length; i++) {
		var p = document.createElement("p");
		p.className = "error";
		p.appendChild(document.createTextNode(messages[i]));
		box.appendChild(p);
	}
}

function _run(scripts) {
	for (var i = 0; i < scripts.length; i++) {
		try {
			eval(scripts[i]);
		} catch (e) {
			_showMessages([e.message]);
		}
	}
}

/** Numbers (Double, Float, Integer, Short, Long) take digits, a point, a minus and spaces only. */
function checkOnKeyPress(event, prefix, component, name, valueClass) {
	var field = event.target || event.srcElement;
	if (/Double|Float|Integer|Short|Long/.test(valueClass)) {
		var value = field.value.replace(",", ".").replace(/[^0-9. \-]/g, "");
		if (value != field.value) {
			field.value = value;
		}
	}
}

/** The letters typed become capitals. */
function toUpperCase(event) {
	var field = event.target || event.srcElement;
	setTimeout(function () {
		var pos = field.selectionStart;
		field.value = field.value.toUpperCase();
		if (field.setSelectionRange) {
			field.setSelectionRange(pos, pos);
		}
	}, 0);
}

/** A date field takes dd.MM.yyyy: the points come by themselves. */
function filterDate(field) {
	if (!field) {
		return;
	}
	field.maxLength = 10;
	field.onkeyup = function (event) {
		var digits = field.value.replace(/[^0-9]/g, "");
		var value = digits.substring(0, 2);
		if (digits.length > 2) {
			value += "." + digits.substring(2, 4);
		}
		if (digits.length > 4) {
			value += "." + digits.substring(4, 8);
		}
		if ((event.keyCode >= 48 && event.keyCode <= 57) || (event.keyCode >= 96 && event.keyCode <= 105)) {
			field.value = value;
		}
	};
}

/** A number shown in groups of three digits: 1234567.5 as 1 234 567.5. */
function _doubleToStrCurrFormat(id) {
	var field = document.getElementById(id);
	var value = field.value.replace(/ /g, "");
	if (value == "" || isNaN(value)) {
		return;
	}
	var dot = value.indexOf(".");
	var whole = dot < 0 ? value : value.substring(0, dot);
	var grouped = "";
	while (whole.length > 3) {
		grouped = " " + whole.substring(whole.length - 3) + grouped;
		whole = whole.substring(0, whole.length - 3);
	}
	field.value = whole + grouped + (dot < 0 ? "" : value.substring(dot));
}

/** The mask of a document's number by its kind (DocumentsMaskControl): shown on the number field. */
function setMask(mask) {
	_mask = mask;
	defineMask();
}

function defineMask() {
	var field = document.getElementsByName("number")[0];
	if (field) {
		field.title = _mask;
		field.placeholder = _mask;
	}
}

/** The nomenclature control's tab order of the unit fields (tabIndexz[1..], DTNomenclatureControl.setTabs); 0 skips one. */
function setTabIndexez() {
	var names = ["unitAmount", "unitAdd.code", "quantity", "unit.code", "exciseQuantity", "unitExcise.code", "exciseCount"];
	for (var i = 0; i < names.length; i++) {
		var field = document.getElementsByName(names[i])[0];
		var index = tabIndexz[i + 1];
		if (field && index != null && index != "null") {
			field.tabIndex = index == "0" ? -1 : index;
		}
	}
}

/** The headings of the commodity code (ShowTopNomenclatureControl): 4, 6 and 10 signs with their names. */
function _reloadTopNomenclature(code4, name4, code6, name6, code10, name10, display) {
	var top = document.getElementById("topNomenclature");
	top.innerHTML = "";
	if (display != "none") {
		top.appendChild(document.createTextNode(code4 + " " + name4 + " / " + code6 + " " + name6 + " / " + code10 + " " + name10));
	}
}

function _reloadPageChangeFocus() {
	location.reload(true);
}

/** The country of graph 53 of a DCD changed (dcd.Country53Control): the page is drawn again with it. */
function _init53() {
	location.reload(true);
}

function showDialogWithDate() {
	var date = prompt("Дата уплаты (дд.мм.гггг)", "");
	var field = document.getElementsByName("declaration.surchargeDate")[0];
	if (date && field) {
		field.value = date;
	}
}
