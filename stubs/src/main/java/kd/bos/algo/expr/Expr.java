// Stand-in for the host platform's expression language used by filters and data-set selects.
package kd.bos.algo.expr;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Expr {

    private interface Node {
        Object eval(Function<String, Object> column, Object[] params);
    }

    private static final int DIVIDE_SCALE = 10;

    private final Node root;
    private final String alias;
    private final Set<String> identifiers;

    private Expr(Node root, String alias, Set<String> identifiers) {
        this.root = root;
        this.alias = alias;
        this.identifiers = Collections.unmodifiableSet(identifiers);
    }

    public static Expr parse(String text) {
        Parser p = new Parser(text);
        Node n = p.or();
        p.expectEnd();
        return new Expr(n, text.trim(), p.ids);
    }

    public static Expr parseSelectItem(String item) {
        Parser p = new Parser(item);
        Node n = p.or();
        String alias = null;
        if (p.peekKeyword("as")) {
            p.pos++;
            alias = p.identifier();
        } else if (p.peek().kind == 'i') {
            alias = p.identifier();
        } else if (p.pos == 1 && p.tokens.get(0).kind == 'i') {
            alias = p.tokens.get(0).text;
        }
        p.expectEnd();
        return new Expr(n, alias != null ? alias : item.trim(), p.ids);
    }

    public Object eval(Function<String, Object> column, Object[] params) {
        return root.eval(column, params);
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> identifiers() {
        return identifiers;
    }

    private static Object arithmetic(char op, Object a, Object b) {
        BigDecimal x = Values.toDecimal(a);
        BigDecimal y = Values.toDecimal(b);
        if (x == null || y == null) {
            return null;
        }
        if (op == '/') {
            return y.signum() == 0 ? null : x.divide(y, DIVIDE_SCALE, RoundingMode.HALF_UP);
        }
        return op == '+' ? x.add(y) : op == '-' ? x.subtract(y) : x.multiply(y);
    }

    private static boolean compare(String op, Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        int c = Values.compare(a, b);
        return op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0
                : op.equals(">") ? c > 0 : op.equals(">=") ? c >= 0 : c != 0;
    }

    private static Object cast(Object v, String type) {
        if (v == null) {
            return null;
        }
        switch (type) {
            case "decimal":
                return Values.toDecimal(v);
            case "int":
                return Values.toDecimal(v).intValue();
            case "long":
                return Values.toDecimal(v).longValue();
            case "varchar":
                return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
            default:
                throw new IllegalArgumentException("Unsupported cast type: " + type);
        }
    }

    private static final class Token {
        final char kind;
        final String text;

        Token(char kind, String text) { // i identifier, n number, s string, o operator, e end
            this.kind = kind;
            this.text = text;
        }
    }

    private static final class Parser {
        private static final Pattern TOKEN = Pattern.compile("\\s*(?:([\\p{L}_][\\p{L}\\d_.]*)|([\\d.]+)"
                + "|'((?:[^']|'')*)'|(!=|<>|<=|>=|[=<>+\\-*/()?]))\\s*");
        private static final String KEYWORDS = " and or not is null case when then else end cast as ";

        final String source;
        final List<Token> tokens = new ArrayList<>();
        final Set<String> ids = new LinkedHashSet<>();
        int pos;
        int paramCount;

        Parser(String source) {
            this.source = source;
            tokenize(source);
        }

        private void tokenize(String s) {
            Matcher m = TOKEN.matcher(s);
            int i = 0;
            while (m.region(i, s.length()).lookingAt() && m.end() > i) {
                i = m.end();
                int g = m.group(1) != null ? 1 : m.group(2) != null ? 2 : m.group(3) != null ? 3 : 4;
                tokens.add(new Token("_inso".charAt(g), g == 3 ? m.group(3).replace("''", "'") : m.group(g)));
            }
            if (i < s.length()) {
                throw error("unexpected text at '" + s.substring(i) + "'");
            }
            tokens.add(new Token('e', ""));
        }

        IllegalArgumentException error(String what) {
            return new IllegalArgumentException("Cannot parse expression \"" + source + "\": " + what);
        }

        Token peek() {
            return tokens.get(pos);
        }

        boolean peekKeyword(String kw) {
            Token t = peek();
            return t.kind == 'i' && t.text.equalsIgnoreCase(kw);
        }

        boolean peekOp(String op) {
            Token t = peek();
            return t.kind == 'o' && t.text.equals(op);
        }

        void keyword(String kw) {
            expect(peekKeyword(kw), kw);
        }

        void op(String op) {
            expect(peekOp(op), op);
        }

        void expect(boolean found, String what) {
            if (!found) {
                throw error("expected '" + what + "' at '" + peek().text + "'");
            }
            pos++;
        }

        void expectEnd() {
            if (peek().kind != 'e') {
                throw error("unexpected '" + peek().text + "'");
            }
        }

        String identifier() {
            Token t = peek();
            if (t.kind != 'i' || KEYWORDS.contains(" " + t.text.toLowerCase(Locale.ROOT) + " ")) {
                throw error("expected a name at '" + t.text + "'");
            }
            pos++;
            return t.text;
        }

        Node or() {
            Node left = and();
            while (peekKeyword("or")) {
                pos++;
                Node l = left;
                Node r = and();
                left = (c, p) -> Values.truth(l.eval(c, p)) || Values.truth(r.eval(c, p));
            }
            return left;
        }

        Node and() {
            Node left = not();
            while (peekKeyword("and")) {
                pos++;
                Node l = left;
                Node r = not();
                left = (c, p) -> Values.truth(l.eval(c, p)) && Values.truth(r.eval(c, p));
            }
            return left;
        }

        Node not() {
            if (peekKeyword("not")) {
                pos++;
                Node n = not();
                return (c, p) -> !Values.truth(n.eval(c, p));
            }
            return comparison();
        }

        Node comparison() {
            Node left = additive();
            if (peekKeyword("is")) {
                pos++;
                boolean negate = peekKeyword("not");
                if (negate) {
                    pos++;
                }
                keyword("null");
                return (c, p) -> (left.eval(c, p) == null) != negate;
            }
            Token t = peek();
            if (t.kind == 'o' && "= != <> < <= > >=".contains(t.text)) {
                pos++;
                Node right = additive();
                return (c, p) -> compare(t.text, left.eval(c, p), right.eval(c, p));
            }
            return left;
        }

        Node additive() {
            return binary("+-", true);
        }

        Node binary(String ops, boolean additive) {
            Node left = additive ? binary("*/", false) : unary();
            while (peek().kind == 'o' && peek().text.length() == 1 && ops.contains(peek().text)) {
                char op = tokens.get(pos++).text.charAt(0);
                Node l = left;
                Node r = additive ? binary("*/", false) : unary();
                left = (c, p) -> arithmetic(op, l.eval(c, p), r.eval(c, p));
            }
            return left;
        }

        Node unary() {
            if (peekOp("-")) {
                pos++;
                Node n = unary();
                return (c, p) -> arithmetic('-', BigDecimal.ZERO, n.eval(c, p));
            }
            return primary();
        }

        Node primary() {
            Token t = peek();
            if (t.kind == 'n') {
                pos++;
                BigDecimal v;
                try {
                    v = new BigDecimal(t.text);
                } catch (NumberFormatException e) {
                    throw error("bad number '" + t.text + "'");
                }
                return (c, p) -> v;
            }
            if (t.kind == 's') {
                pos++;
                return (c, p) -> t.text;
            }
            if (peekOp("?")) {
                pos++;
                int index = paramCount++;
                return (c, p) -> {
                    if (p == null || index >= p.length) {
                        throw new IllegalArgumentException("No value for parameter " + (index + 1) + " of " + source);
                    }
                    return p[index];
                };
            }
            if (peekOp("(")) {
                pos++;
                Node n = or();
                op(")");
                return n;
            }
            if (peekKeyword("null")) {
                pos++;
                return (c, p) -> null;
            }
            if (peekKeyword("case")) {
                return caseWhen();
            }
            if (peekKeyword("cast")) {
                pos++;
                op("(");
                Node n = or();
                keyword("as");
                String type = identifier().toLowerCase(Locale.ROOT);
                op(")");
                cast(BigDecimal.ZERO, type);
                return (c, p) -> cast(n.eval(c, p), type);
            }
            String name = identifier();
            ids.add(name);
            return (c, p) -> c.apply(name);
        }

        Node caseWhen() {
            keyword("case");
            List<Node[]> branches = new ArrayList<>();
            do {
                keyword("when");
                Node cond = or();
                keyword("then");
                branches.add(new Node[] {cond, or()});
            } while (peekKeyword("when"));
            Node otherwise = null;
            if (peekKeyword("else")) {
                pos++;
                otherwise = or();
            }
            keyword("end");
            Node fallback = otherwise;
            return (c, p) -> {
                for (Node[] b : branches) {
                    if (Values.truth(b[0].eval(c, p))) {
                        return b[1].eval(c, p);
                    }
                }
                return fallback == null ? null : fallback.eval(c, p);
            };
        }
    }
}
