/*
 * Wraps an action description element and reads or edits the arguments under its argumentList
 * child, with request state kept in the element's content field. getArguments builds a fresh list
 * by scanning that child on every call, and the find, get and set helpers all go through it.
 * execute sends the "in" arguments through an ActionRequest, stores the status code and its
 * description in state, and on success resolves the returned values against all arguments.
 * dispatchTo instead answers an incoming request using the filter kept in the request state. The
 * request state is created on first use.
 */
package libs;

public class ActionArguments {
    public final XmlElement element;
    public final XmlElement node;
    /**
     * Holds the last status code and text; execute and dispatchTo overwrite both before they
     * return.
     */
    public final CharSource state = new CharSource((byte) 3);

    public ActionArguments(XmlElement node, XmlElement element) {
        this.node = node;
        this.element = element;
    }

    /**
     * Shares node and element with other, so both objects see one request state; state is a new
     * instance here, not other's.
     */
    public ActionArguments(ActionArguments other) {
        this.node = other.node;
        this.element = other.element;
    }

    /**
     * Lazily creates the RequestState and stores it in element.content, so every ActionArguments
     * over the same element shares it. Content must be null or a RequestState, or the cast fails.
     */
    public final RequestState getRequest() {
        RequestState requestState = (RequestState) this.element.content;
        if (requestState != null) {
            return requestState;
        }
        requestState = new RequestState();
        this.element.content = requestState;
        return requestState;
    }

    /**
     * Linear scan by exact, case-sensitive name; arguments with a null name are skipped and the
     * first match wins, so a duplicate name hides later ones. Returns null when nothing matches.
     */
    public final ArgumentNamer findArgument(String str) {
        ArgumentList arguments = getArguments();
        int size = arguments.size();
        for (int i = 0; i < size; i++) {
            ArgumentNamer argumentNamer = (ArgumentNamer) arguments.get(i);
            String name = argumentNamer.getName();
            if (name != null && str.equals(name)) {
                return argumentNamer;
            }
        }
        return null;
    }

    /**
     * A missing argument and an unparsable value both give 0: "12" yields 12, while "12a" or ""
     * yields 0, so 0 cannot be told apart from a real zero.
     */
    public final int getIntArgument(String str) {
        ArgumentNamer findArgument = findArgument(str);
        if (findArgument == null) {
            return 0;
        }
        String value = findArgument.getValue();
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only direct children named exactly "argument" are wrapped, in document order; without an
     * argumentList child the list is empty.
     */
    public final ArgumentList getArguments() {
        ArgumentList argumentList = new ArgumentList();
        XmlElement findChildByName = this.element.findChildByName("argumentList");
        if (findChildByName != null) {
            int size = findChildByName.children.size();
            for (int i = 0; i < size; i++) {
                XmlElement child = findChildByName.getChild(i);
                if ("argument".equals(child.name)) {
                    argumentList.add(new ArgumentNamer(child));
                }
            }
        }
        return argumentList;
    }

    /**
     * Returns "" when no argument has this name, otherwise the argument's value as getValue gives
     * it.
     */
    public final String getArgument(String str) {
        ArgumentNamer findArgument = findArgument(str);
        if (findArgument == null) {
            return "";
        }
        return findArgument.getValue();
    }

    /**
     * Goes through getRequest, so the request state is created if it is missing.
     */
    public final CharSource getLinkedList() {
        return getRequest().getResponse().getStatus();
    }

    public final String getName() {
        return this.element.getChildValue("name");
    }

    /**
     * Returns false without replying when no filter is set. Otherwise state is preset to 401, so a
     * filter that rejects without setting a code still reports 401; the reply carries the
     * arguments on a match or the state's code and text on a miss.
     */
    public final boolean dispatchTo(ActionRequest request) {
        ItemFilter2 filter = getRequest().getFilter();
        if (filter == null) {
            return false;
        }
        ActionResult result = new ActionResult();
        String text = CharSource.describe(401);
        this.state.code = 401;
        this.state.text = text;
        ArgumentList arguments = getArguments();
        int size = arguments.size();
        for (int i = 0; i < size; i++) {
            ArgumentNamer argumentNamer = (ArgumentNamer) arguments.get(i);
            String value = argumentNamer.node.getChildValue("direction");
            // A missing direction counts as not "in", so that argument is blanked too before the
            // filter runs.
            if (value == null || !value.equalsIgnoreCase("in")) {
                argumentNamer.setValue("");
            }
        }
        if (filter.matches(this)) {
            result.fillFrom(this);
        } else {
            result.setError(this.state.code, (String) this.state.text);
        }
        WarningLogger logger = WarningLogger.INSTANCE;
        request.reply(result);
        return true;
    }

    /**
     * Two argument lists are built: one filtered to the "in" arguments for the request, and one
     * kept whole so returned values can be resolved against every argument. Code and text are
     * stored before the success check, so callers can read state after a failure as well.
     */
    public final boolean execute() {
        ArgumentList arguments = getArguments();
        ArgumentList arguments2 = getArguments();
        int size = arguments2.size();
        ArgumentList inArguments = new ArgumentList();
        for (int i = 0; i < size; i++) {
            ArgumentNamer argumentNamer = (ArgumentNamer) arguments2.get(i);
            String value = argumentNamer.node.getChildValue("direction");
            if (value != null && value.equalsIgnoreCase("in")) {
                inArguments.add(argumentNamer);
            }
        }
        ActionRequest request = new ActionRequest();
        request.prepare(this, inArguments);
        WarningLogger logger = WarningLogger.INSTANCE;
        ActionResult result = request.send();
        getRequest().setResult(result);
        new String(result.body);
        int statusCode = result.getStatusCode();
        String text = CharSource.describe(statusCode);
        this.state.code = statusCode;
        this.state.text = text;
        if (!result.isSuccessful()) {
            return false;
        }
        ArgumentList outArguments = result.getOutArguments();
        // If the returned arguments do not fit, resolveOutArguments throws
        // IllegalArgumentException and state is replaced with code 402 and a fixed message.
        try {
            arguments.resolveOutArguments(outArguments);
            return true;
        } catch (IllegalArgumentException e) {
            this.state.code = 402;
            this.state.text = "Action successfully delivered but invalid arguments returned.";
            return false;
        }
    }

    public final void setState(ItemFilter2 itemFilter2) {
        getRequest().setFilter(itemFilter2);
    }

    /**
     * Value comes first, then the name; the value is stored as its decimal string.
     */
    public final void setIntArgument(int i, String str) {
        setArgument(str, Integer.toString(i));
    }

    /**
     * An unknown name is ignored without any error.
     */
    public final void setArgument(String str, String str2) {
        ArgumentNamer findArgument = findArgument(str);
        if (findArgument == null) {
            return;
        }
        findArgument.setValue(str2);
    }
}
