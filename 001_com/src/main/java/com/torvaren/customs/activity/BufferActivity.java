/*
 * Keeps a per-user buffer of object ids in the HTTP session under "session.buffer", as a map from
 * id to type name. The "mode" request parameter chooses one of four operations on it. Adding ids
 * writes a JSON reply straight to the response. Removing one id, removing all, or showing the
 * buffer each end by putting a sorted set of the live Instances into the context as "buffer", so
 * removals never leave that set stale. Session state is shared across requests: the same map is
 * read, changed in place and stored back.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.BufferComparator;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.sdicons.json.model.JSONBoolean;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class BufferActivity implements Activity {

    /**
     * Upper bound on distinct ids in the session map; addBuffer refuses new ids once size()
     * reaches this.
     */
    public static final int BUFFER_LIMIT = 500;

    @Override
    public void process(Context ctx, ActionMapping mapping
            , HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        // A null or unknown mode falls through to addBuffer, so a plain request with only "iid"
        // adds ids.
        String mode = (String) param.getParameterValue("mode");
        if ("show".equals(mode)) {
            showBuffer(ctx, mapping, request, response, param);
        } else if ("remove".equals(mode)) {
            removeBuffer(ctx, mapping, request, response, param);
        } else if ("removeAll".equals(mode)) {
            removeAllBuffer(ctx, mapping, request, response, param);
        } else {
            addBuffer(ctx, mapping, request, response, param);
        }
    }

    /**
     * Adds each numeric id from the comma-separated "iid" parameter, mapped to "typeName", then
     * replies {state, message?} as JSON. Example: the map holds 499 ids and iid is "7,8". Id 7 is
     * added, making 500; id 8 is refused, so state becomes false and a message naming the limit is
     * set.
     */
    private void addBuffer(Context ctx, ActionMapping mapping
            , HttpServletRequest request, HttpServletResponse response, Parameters param) throws IOException {
        JSONObject json = new JSONObject();

        String typeName = (String) param.getParameterValue("typeName");
        Map<Long, String> buffer = null;
        HttpSession session = request.getSession();
        Object object = session.getAttribute("session.buffer");
        // The map is created lazily on the first add; a missing attribute means an empty buffer.
        if (object == null) {
            buffer = new HashMap<Long, String>();
        } else {
            buffer = (Map) object;
        }
        String ids = (String) param.getParameterValue("iid");
        if (ids != null) {
            json.getValue().put("state", new JSONBoolean(true));
            for (String id : ids.split(",")) {
                try {
                    // Ids already present are skipped and keep their first type name. A
                    // non-numeric id throws here and is skipped by the catch below.
                    if (!buffer.keySet().contains(Long.valueOf(id))) {
                        if (buffer.size() < BUFFER_LIMIT) {
                            buffer.put(Long.valueOf(id), typeName);
                        } else {
                            // Once the limit is hit, state stays false for the whole request even
                            // if later ids are duplicates.
                            json.getValue().put("state", new JSONBoolean(false));
                            json.getValue().put("message", new JSONString("Размер буфера не должен превышать " + BUFFER_LIMIT));
                        }
                    }
                } catch (NumberFormatException e) {
                    // нечисловой идентификатор пропускается
                }
            }
            // Storing the map back also puts a newly created map into the session.
            session.setAttribute("session.buffer", buffer);
        } else {
            // A missing "iid" yields state false and leaves the session untouched.
            json.getValue().put("state", new JSONBoolean(false));
        }
        // The JSON is written compactly as UTF-8 directly to the response; closing the writer also
        // closes the response stream.
        OutputStreamWriter wr = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
        try {
            wr.write(json.render(false));
            wr.flush();
        } finally {
            if (wr != null) {
                wr.close();
            }
        }
    }

    /**
     * Removes one id, ignoring a non-numeric value, then rebuilds the context list through
     * showBuffer.
     */
    private void removeBuffer(Context ctx, ActionMapping mapping
            , HttpServletRequest request, HttpServletResponse response, Parameters param) {
        HttpSession session = request.getSession();
        Object object = session.getAttribute("session.buffer");
        if (object != null) {
            Map<Long, String> iid = (Map) object;
            String id = (String) param.getParameterValue("iid");
            if (id != null) {
                try {
                    iid.remove(Long.valueOf(id));
                } catch (NumberFormatException e) {
                    // do nothing
                }
                session.setAttribute("session.buffer", iid);
            }
        }

        showBuffer(ctx, mapping, request, response, param);
    }

    /**
     * Clears the map in place so the same session object stays bound, then refreshes the context
     * list.
     */
    private void removeAllBuffer(Context ctx, ActionMapping mapping
            , HttpServletRequest request, HttpServletResponse response, Parameters param) {
        HttpSession session = request.getSession();
        Object object = session.getAttribute("session.buffer");
        if (object != null) {
            Map<Long, String> iid = (Map) object;
            if (!iid.isEmpty()) {
                iid.clear();
                session.setAttribute("session.buffer", iid);
            }
        }

        showBuffer(ctx, mapping, request, response, param);
    }

    /**
     * Resolves each stored id through the Type named by its stored type name. It collects the
     * Instances in a TreeSet ordered by BufferComparator and always puts that set, empty if there
     * is no buffer, into the context as "buffer".
     */
    private void showBuffer(Context ctx, ActionMapping mapping
            , HttpServletRequest request, HttpServletResponse response, Parameters param) {
        HttpSession session = request.getSession();
        Object object = session.getAttribute("session.buffer");

        Set<Instance> buffer = new TreeSet<Instance>(BufferComparator.getInstance());
        if (object != null) {
            Map<Long, String> iid = (Map) object;
            for (Iterator<Long> it = iid.keySet().iterator(); it.hasNext();) {
                Long id = it.next();
                Type type = ctx.getTypeFactory().getType(iid.get(id));
                Instance in = type.getInstance(id);
                if (in != null) {
                    buffer.add(in);
                } else {
                    // Ids whose instance no longer exists are dropped from the session map through
                    // the iterator, which avoids ConcurrentModificationException.
                    it.remove();
                }
            }
        }
        ctx.putObject("buffer", buffer);
    }
}
