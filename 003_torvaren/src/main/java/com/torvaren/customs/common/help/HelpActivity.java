/*
 * Answers a help request for one form field with an XML document that wraps JSON. Its "infos"
 * array lists fill-rule messages and suggested values, its "errors" array lists check-rule
 * results, and the optional "description" and "longDescription" entries name the field and the
 * classifier entry it currently matches. Both arrays come from HelpChain, which validates the form
 * instance stored in the session under "_form". Only errors whose name is a prefix of the field
 * name are kept. Each fix becomes an object whose integer "type" sets how it is shown: 1 for a
 * component classifier fill, 3 for a plain value, and 5 for explanatory text.
 */
package com.torvaren.customs.common.help;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.error.ClassifierFill;
import com.torvaren.ujs.engine.error.ControlError;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;
import com.sdicons.json.model.JSONArray;
import com.sdicons.json.model.JSONInteger;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class HelpActivity implements Activity {

	public static final int ACTION_OPEN_FILTER = 1, ACTION_SHOW_VARIANTS = 2,
			ACTION_FILL_ONE = 3, ACTION_LOGICAL_OR = 4,
			ACTION_HELP_STRING = 5;

	public HelpActivity() {
	}

	/**
	 * Maps the control type to a label: 0 gives "error", 1 gives "warning", and any other value,
	 * such as 2 or -1, gives "info".
	 */
	public String typeError(ControlError e) {
		if (e.getControlType() == 0) {
			return "error";
		} else if (e.getControlType() == 1) {
			return "warning";
		} else {
			return "info";
		}
	}

	@Override
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		// Holding the class lock serializes every help request in the process, so only one
		// response is built at a time.
		synchronized (HelpActivity.class) {
			String s = (String) param.get("helpctx");
			HelpContext helpContext = ctx.createHelpContext(param);
			// Without a help context or a "helpctx" parameter, the method returns before writing
			// anything, which leaves the response body empty.
			if (helpContext == null || s == null) {
				return;
			}

			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();

			Help help = HelpChain.getHelp(helpContext,
					Util.getGlobalDate(request));

			for (ControlError error : help.getErrors()) {
				// This is a prefix match: an error named "payer" applies to the field
				// "payer.code".
				if (helpContext.getName().startsWith(error.getName())) {
					// A list of fixes yields one JSON object per element. Each object's message is
					// the error text followed by that fix in parentheses, for example "Wrong
					// value(123)".
					if (error.getFix() instanceof List) {
						List fixes = (List) error.getFix();
						JSONObject obj = new JSONObject();
						for (Object f : fixes) {
							obj = new JSONObject();
							Object fix = f;
							// Only a ClassifierFill that reports isComponent() gets type 1; every
							// other element, whether it is a fill or not, gets type 3.
							if (fix instanceof ClassifierFill) {
								ClassifierFill fill = (ClassifierFill) fix;
								if (fill.isComponent()) {
									obj.getValue().put("type",
											new JSONInteger(new BigInteger("1")));
								} else {
									obj.getValue().put("type",
											new JSONInteger(new BigInteger("3")));

								}
							} else {
								obj.getValue().put("type",
										new JSONInteger(new BigInteger("3")));
							}
							obj.getValue()
									.put("message",
											new JSONString(error.getMessage()
													+ "("
													+ Format.c(f) + ")"));
							obj.getValue().put("typeError",
									new JSONString(typeError(error)));

							obj.getValue().put("value",
									new JSONString(Format.c(f)));

							obj.getValue().put("resource",
									new JSONString(error.getName()));

							array.getValue().add(obj);
						}
					} else {
						// A single fix yields exactly one object. In the component-fill case no
						// "value" key is set, so the client receives only type 1.
						JSONObject obj = new JSONObject();
						Object fix = error.getFix();
						if (fix instanceof ClassifierFill) {
							ClassifierFill fill = (ClassifierFill) fix;
							if (fill.isComponent()) {
								obj.getValue().put("type",
										new JSONInteger(new BigInteger("1")));
							} else {
								obj.getValue().put("type",
										new JSONInteger(new BigInteger("5")));
								obj.getValue()
										.put("value",
												new JSONString(
														Format.c("данное поле должно соответствовать таблице "
																+ fill.getTypeClassifier())));

							}
						} else if (fix != null && fix instanceof String
								&& ((String) fix).startsWith("help")) {
							// text after the "help" prefix is shown as is
							obj.getValue().put("type",
									new JSONInteger(new BigInteger("5")));
							// substring(4) drops the four-letter prefix "help", so "helpUse code
							// 10" is shown as "Use code 10".
							obj.getValue().put(
									"value",
									new JSONString(Format
											.c(((String) fix).substring(4))));
						} else {
							// Any other fix, including null, is passed to Format.c and shown as a
							// plain value of type 3.
							obj.getValue().put("type",
									new JSONInteger(new BigInteger("3")));
							obj.getValue().put("value",
									new JSONString(Format.c(error.getFix())));
						}

						obj.getValue().put("message",
								new JSONString(error.getMessage()));
						obj.getValue().put("typeError",
								new JSONString(typeError(error)));

						obj.getValue().put("resource",
								new JSONString(error.getName()));

						array.getValue().add(obj);

					}
				}
			}

			json.getValue().put("infos", array);

			// A fresh array is needed because the first one is already stored under "infos". The
			// check-rule entries carry only the message and its severity label.
			array = new JSONArray();
			help = HelpChain.checkField(helpContext,
					Util.getGlobalDate(request));
			for (ControlError error : help.getErrors()) {
				if (helpContext.getName().startsWith(error.getName())) {

					JSONObject obj = new JSONObject();

					obj.getValue().put("message",
							new JSONString(error.getMessage()));
					obj.getValue().put("typeError",
							new JSONString(typeError(error)));
					array.getValue().add(obj);
				}
			}

			json.getValue().put("errors", array);

			Form form = (Form) ctx.getSessionObject("_form");
			Instance in = null;
			if (form != null && (in = form.getInstance()) != null) {
				String name = Util.getFullNameAttribute(in,
						helpContext.getName());
				// The name is dropped when it is empty, "inner error" or null. "".equals(null) is
				// false, so testing for null last still works.
				if (!"".equals(name) && !"inner error".equals(name)
						&& name != null) {
					json.getValue().put("description", new JSONString(name));
				}

				// Takes the first segment of the dotted field name, so "payer.code" looks up the
				// attribute "payer".
				String n = helpContext.getName().split("\\.")[0];
				Attribute attribute = in.getType().getAttribute(n);
				if (attribute != null && attribute.isComponent()) {
					ComponentAttribute ca = (ComponentAttribute) attribute;
					PredictableType vType = (PredictableType) ca.getBasisType();
					// Copies the field's current value into a new instance of the classifier type,
					// and that instance then serves as the example for the filter.
					Instance nIn = Util
							.copy((Instance) Util.get(in, n), vType
									.newInstance());

					// two rows are enough to tell whether the match is unique
					vType.setPageSize(2);
					Collection<Instance> instances = vType
							.filterByExample(nIn).getInstances();

					// Only a unique match adds "longDescription"; zero matches or two or more
					// leave it out.
					if (instances.size() == 1) {
						String nName = null;
						// The column is chosen by classifier type: "longDesc" for privilege
						// classifiers, "longName" for NomenclatureClassifier, and "name" for any
						// other type.
						if (Util.instanceOfImpl(vType, "PrivilegeClassifier")) {
							nName = (String) Util.get(instances.iterator()
									.next(), "longDesc");

						} else if (vType.getName().equals("NomenclatureClassifier")) {
							nName = (String) Util.get(instances.iterator()
									.next(), "longName");

						} else {
							nName = (String) Util.get(instances.iterator()
									.next(), "name");
						}
						if (nName != null) {
							json.getValue().put("longDescription",
									new JSONString(nName));
						} else {
							// When the chosen column is null, "longDescr" is tried as a fallback,
							// and the key stays absent if that is null too.
							nName = (String) Util.get(instances.iterator()
									.next(), "longDescr");
							if (nName != null) {
								json.getValue().put("longDescription",
										new JSONString(nName));
							}

						}
					}// if size

				}// if attr.component
			}

			// The JSON text is placed inside a CDATA section of a single <json> element, and the
			// writer uses UTF-8 to match the XML declaration.
			String out = json.render(true);
			response.setHeader("Content-type", "text//xml; charset=\"utf-8\"");
			response.setContentType("application/xml");
			response.setCharacterEncoding("UTF-8");
			OutputStreamWriter wr = new OutputStreamWriter(response
					.getOutputStream(), "UTF-8");
			try {
				wr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<json><![CDATA[" + out + "]]></json>");
				wr.flush();
			} finally {
				if (wr != null) {
					wr.close();
				}
			}
		}// sync

	}
}
