/*
 * Authenticates a login request and answers with a JSON object wrapped in an XML CDATA envelope.
 * Request parameters fill a new User instance whose password is replaced by its MD5 digest, and
 * exactly one stored User matching that example counts as a successful login. On success the build
 * record, the "_user" form and the application settings go into the session. After that, blocking,
 * an installation identifier check and the client version check can each override the state with
 * BAD_DATA and a message, and the session id is always returned.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.util.MD5;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Constants;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.sdicons.json.model.JSONInteger;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class LoginActivity implements Activity {
	private static org.apache.log4j.Logger log = Logger
			.getLogger(LoginActivity.class);

	/**
	 * State codes sent to the client: 0 for success and 3 for any rejection.
	 */
	private static BigInteger LOGIN_OK = new BigInteger("0");

	private static BigInteger BAD_DATA = new BigInteger("3");

	/**
	 * Expected value of the OWN_IDENTIFICATOR settings record, compared only when
	 * Util.isAvailableOlyForBTS holds.
	 */
	private static final String IDENTIFICATOR = "dd3a6d0a-ad85-4761-bb42-ca8d8484f803";

	public LoginActivity() {
		super();
	}

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		JSONObject obj = new JSONObject();
		String version = param.getParameterValue("version");
		String versionInner = param.getParameterValue("versionInner");
		// A non-empty versionInner takes precedence over version; for example, version=1.5 with
		// versionInner=2.20 leaves 2.20 for the version check below.
		if (!StringUtil.isNullOrEmpty(versionInner))
			version = versionInner;

		TypeFactory fac = ctx.getTypeFactory();
		ctx.init();
		ctx.putSessionObject("_type_factory", fac);
		Type user = fac.getType("User");
		Instance curr = user.newInstance();
		Form form = new Form(user, curr);
		form.update(param);
		// The submitted nick and the typed password are saved as session attributes before the
		// password is hashed.
		ctx.getSession().setAttribute("login", Util.get(curr, "nick"));
		ctx.getSession().setAttribute("password", Util.get(curr, "password"));
		String inPass = (String) Util.get(curr, "password");
		// filterByExample matches on the digest that replaces the typed password in the example.
		inPass = MD5.digest(inPass);
		Util.set(curr, inPass, "password");
		Instance registerUser = null;
		Collection<Instance> users = ((PredictableType) fac
				.getType("User")).filterByExample(curr).getInstances();
		// Zero matches and several matches are both treated as a failed login.
		if (users.size() == 1) {
			registerUser = users.iterator().next();
		}
		if (registerUser != null) {
			obj.getValue().put("state", new JSONInteger(LOGIN_OK));
			// setBuild must run before "_build_" is read below; that read needs an ACDBuild
			// record, or a "_build_" form stored by an earlier request in this session.
			setBuild(ctx, request);

			String login = (String) ctx.getSession()
					.getAttribute("login");
			String password = (String) ctx.getSession().getAttribute(
					"password");

			Form build = (Form) request.getSession().getAttribute("_build_");
			// Joins the four static texts with dots; for example, 3, 1, 7 and 2 give 3.1.7.2.
			String buildVersion = build.getStaticText("codeBuildMajor") + "."
					+ build.getStaticText("codeBuildMinor") + "."
					+ build.getStaticText("dataBuildMajor") + "."
					+ build.getStaticText("dataBuildMinor");
			// The form now wraps the stored user record instead of the search example, and later
			// requests find it under "_user".
			form.setInstance(registerUser);
			request.getSession().setAttribute("_user", form);
			setAppSettings(ctx, registerUser, request);
			// A null isBlocked counts as not blocked. A blocked user still has the session
			// attributes set above, but the reply reports BAD_DATA.
			if (Util.get(registerUser, "isBlocked") != null) {
				boolean isBlocked = (Boolean)Util.get(registerUser, "isBlocked");
				if (isBlocked) {
					obj
							.getValue()
							.put(
									"state",
									new JSONInteger(BAD_DATA));
					obj
							.getValue()
							.put(
									"message",
									new JSONString(
											"Ваш аккаунт заблокирован, обратитесь к администратору на предприятии"));
				}
			}

			// When this holds, the value of the first SettingsValue record named OWN_IDENTIFICATOR
			// must equal IDENTIFICATOR. If no such record exists, next() throws
			// NoSuchElementException.
			if(Util.isAvailableOlyForBTS(request))
			{
				PredictableType identType = (PredictableType)fac.getType("SettingsValue");
				Instance example = identType.newInstance();
				Util.set(example, "OWN_IDENTIFICATOR","name");
				Instance id = identType.filterByExample("UserName",example).getInstances().iterator().next();
				String test = (String)Util.get(id, "value");
				if(!IDENTIFICATOR.equals(test)){		
					obj.getValue().put("state",new JSONInteger(BAD_DATA));
					obj.getValue()
							.put("message",new JSONString("Требуется проверка настроек подключения к базе данных, обратитесь к администратору системы на Вашем предприятии"));
				}	
			}
		} else {
			// On this path no "_user" form is stored by this request.
			obj.getValue().put("state", new JSONInteger(BAD_DATA));
			obj.getValue().put("message",
					new JSONString("Неверный пользователь\\пароль"));

		}

		// The version check runs last, so its message replaces any earlier one. A version passes
		// only if it starts with "2." and is listed in Constants.ALLOWED_CLIENT_VERSIONS; a null
		// version is rejected, and a correct password with an unlisted version still ends in
		// BAD_DATA.
		if (version != null && version.startsWith("2.")){ 
			if (!Arrays.asList(Constants.ALLOWED_CLIENT_VERSIONS).contains(version)) {
				obj.getValue().put("state", new JSONInteger(BAD_DATA));
				obj.getValue().put(
								"message",
								new JSONString(
										"Требуется обновить клиентскую часть до версии 2.20. Установлена версия: "+version));
			}
			
			
		} else {
			obj.getValue().put("state", new JSONInteger(BAD_DATA));
			obj.getValue()
					.put(
							"message",
							new JSONString(
									"Клиентская часть должна быть версии 2.20. Установлена версия: "+version));
		}

		// The session id is added whatever the state.
		obj.getValue().put("jsessionid",
				new JSONString(request.getSession().getId()));
		response.setHeader("Content-type", "text//xml; charset=\"utf-8\"");
		response.setContentType("application/xml");
		response.setCharacterEncoding("UTF-8");

		OutputStreamWriter wr = new OutputStreamWriter(response
				.getOutputStream(), "UTF-8");
		try {
			// The JSON is rendered compact inside a CDATA section of a json element, and the
			// finally block closes the writer even if the write throws.
			wr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><json><![CDATA["
					+ obj.render(false) + "]]></json>");
			wr.flush();
		} finally {
			if (wr != null)
				wr.close();
		}
	}

	/**
	 * Stores the first ACDBuild record as the "_build_" session form. It is fetched with page size
	 * 1 and an empty example under the "One" filter, and nothing is stored when no record exists.
	 */
	private void setBuild(Context ctx, HttpServletRequest request) {
		TypeFactory fac = ctx.getTypeFactory();
		Type type = fac.getType("ACDBuild");
		Instance in = type.newInstance();
		PredictableType pt = (PredictableType) type;
		pt.setPageSize(1);
		Collection<Instance> col = pt.filterByExample("One", in)
				.getInstances();
		if (col.size() > 0) {
			Instance build = col.iterator().next();
			Form bf = new Form(type, build);
			request.getSession().setAttribute("_build_", bf);
		}
	}

	/**
	 * Applies the matched user's application settings through SetSettings.set.
	 */
	private void setAppSettings(Context ctx, Instance user,
			HttpServletRequest request) {

		SetSettings.set(ctx.getTypeFactory(), user, request);
	}

}
