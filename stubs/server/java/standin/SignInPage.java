package standin;

import java.util.Map;

/**
 * The sign-in page a network (Facebook, VK, Twitter) shows in the app's WebView: a form that
 * posts the user's login and password, with the authorisation request's parameters as hidden
 * fields, back to the page's own address. On success the network answers the post with a
 * redirect to the app's redirect address, which the app's WebViewClient catches.
 */
final class SignInPage {

    private SignInPage() {
    }

    static String render(String title, String action, Map<String, String> hidden, String loginField,
                         String passwordField, String error) {
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(title))
                .append("</title></head><body><h1>").append(escape(title)).append("</h1>");
        if (error != null) {
            page.append("<p class=\"error\">").append(escape(error)).append("</p>");
        }
        page.append("<form method=\"post\" action=\"").append(escape(action)).append("\">");
        for (Map.Entry<String, String> field : hidden.entrySet()) {
            page.append("<input type=\"hidden\" name=\"").append(escape(field.getKey())).append("\" value=\"")
                    .append(escape(field.getValue())).append("\">");
        }
        page.append("<input type=\"text\" name=\"").append(escape(loginField)).append("\">")
                .append("<input type=\"password\" name=\"").append(escape(passwordField)).append("\">")
                .append("<button type=\"submit\">Log in</button></form></body></html>");
        return page.toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
