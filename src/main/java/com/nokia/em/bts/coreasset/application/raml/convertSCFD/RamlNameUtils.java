/*
 * Static helpers for converting RAML models: they split and join qualified names and paths, look
 * up child nodes by name, key or pattern, read and write attribute links and entries, rewrite
 * condition expressions, and generate unique names and numeric ids. Lookups layer on each other:
 * listCandidateNames uses findNamesFor, which uses listChildNames, which uses getChildren, and
 * makeUniqueName uses collectSiblingNames, withSuffix and incrementSuffix. All shared state is
 * static: the strings table, DELIMITER, SEPARATOR and decimalFormat are set once by the static
 * initializer. Most regexes and token literals are read from that table by index.
 */
package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import com.nokia.em.poseidon.frameworks.raml.RamlAttribute;
import com.nokia.em.poseidon.frameworks.raml.RamlEntry;
import com.nokia.em.poseidon.frameworks.raml.RamlLink;
import com.nokia.em.poseidon.frameworks.raml.RamlListAttribute;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.RamlScalarAttribute;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Final with a private constructor, so it is never instantiated and holds no per-instance state.
 */
public final class RamlNameUtils {

    /**
     * Holds 42 entries, filled in index order by the static initializer. Methods read fixed
     * indices as regex sources or token literals, so moving an entry changes the behaviour of
     * every method that reads that index.
     */
    private static final String[] strings;
    /**
     * Joiner placed between name pieces by withSuffix, listCandidateNames, buildVersionedName and
     * substituteValues.
     */
    public static final String BLANK = "";
    /**
     * Set from the second string the static initializer produces.
     */
    public static final String SEPARATOR;
    public static final String EMPTY = "";
    private static final String DELIMITER;
    /**
     * Built from strings[41] once the table is in place, and shared by every formatNumber call.
     */
    private static final DecimalFormat decimalFormat;

    private RamlNameUtils() {
    }

    /**
     * Keeps the text after the last separator, or the whole name when there is none, then cuts
     * that text at the first occurrence of a second marker. A null argument throws
     * NullPointerException.
     */
    public static String getSimpleName(String qualifiedName) {
        int separatorPos = qualifiedName.lastIndexOf("");
        String nameOnly = (separatorPos == -1) ? qualifiedName : qualifiedName.substring(separatorPos + 1);
        int pos = nameOnly.indexOf("");
        if (pos != -1) {
            nameOnly = nameOnly.substring(0, pos);
        }
        return nameOnly;
    }

    /**
     * Returns the text after the last separator, or the whole path unchanged when the separator is
     * absent.
     */
    public static String getLastSegment(String path) {
        int pos = path.lastIndexOf("");
        return pos != -1 ? path.substring(pos + 1) : path;
    }

    /**
     * getChildrenByName narrows the candidates by simple name, and an exact comparison of the full
     * name then picks one. The first match in the order the node returns wins, and null means no
     * child matched.
     */
    public static RamlNode findChild(RamlNode ramlNode, String ramlNameOrSimpleName, String simpleName) {
        for (RamlNode cn : ramlNode.getChildrenByName(simpleName)) {
            final String ramlNameOrSimpleNameOfChild = cn.getName();
            if (ramlNameOrSimpleNameOfChild.equals(ramlNameOrSimpleName)) {
                return cn;
            }
        }

        return null;
    }

    /**
     * Derives the simple name from the given name, so callers that pass a bare simple name compare
     * it against itself.
     */
    public static RamlNode findChild(RamlNode ramlNode, String ramlNameOrSimpleName) {

        final String simpleName = getSimpleName(ramlNameOrSimpleName);

        return findChild(ramlNode, ramlNameOrSimpleName, simpleName);
    }

    /**
     * Builds a new mutable list, so callers such as findNamesFor may add to it even when
     * getChildren returned its immutable empty list.
     */
    public static List<String> listChildNames(RamlNode ramlNode, String parentPath) {
        final List<String> result = new ArrayList<>();

        for (final RamlNode node : getChildren(ramlNode, parentPath)) {
            result.add(node.getName());
        }

        return result;
    }

    /**
     * Resolves each candidate name to a real child, drops the names that resolve to nothing, and
     * appends the last segment of qualifiedPath to each surviving node's name.
     */
    public static List<String> listCandidateNames(RamlNode ramlNode, String qualifiedPath) {

        final List<String> result = new ArrayList<>();
        final List<String> candidates = findNamesFor(ramlNode, qualifiedPath);
        final List<RamlNode> nodes = new ArrayList<>();

        for (final String name : candidates) {
            final String simpleName = getSimpleName(name);
            final RamlNode node = findChild(ramlNode, name, simpleName);

            if (node != null) {
                nodes.add(node);
            }
        }

        final String paddingName = getLastSegment(qualifiedPath);

        for (final RamlNode node : nodes) {
            result.add(node.getName() + BLANK + paddingName);
        }

        // This is the same simple name that findNamesFor tests. Whenever the fallback below fires,
        // findNamesFor has therefore already put at least one entry into candidates, so get(0) is
        // present.
        final String rawName = getSimpleName(getParentPath(qualifiedPath));

        if (nodes.size() == 0 && ramlNode.getName().startsWith(rawName)) {
            result.add(candidates.get(0) + BLANK + paddingName);
        }

        return result;
    }

    /**
     * Filters input in place, keeping only names whose tokens line up one-for-one with the
     * pattern's tokens. A token must share its base, and it must match exactly when the pattern
     * token carries a non-empty part after the marker. For example, a three-token pattern removes
     * every two-token name at once.
     */
    public static void retainMatching(String patternOrName, List<String> input) {
        // A null or empty list returns before patternOrName is split, so patternOrName is not
        // touched in that case.
        if (input == null || input.isEmpty()) {
            return;
        }
        final String[] pattern = patternOrName.split("");
        // Removals are collected and applied after the loop, because removing from input while
        // iterating it would throw ConcurrentModificationException. A name may be added more than
        // once, and removeAll handles that.
        final List<String> toRemove = new ArrayList<>();

        for (final String name : input) {
            final String[] nameTokens = name.split("");

            if (pattern.length != nameTokens.length) {
                toRemove.add(name);
                continue;
            }

            for (int i = 0; i < pattern.length; i++) {
                final String patternToken = pattern[i];
                final String nameToken = nameTokens[i];

                final int idxColon = patternToken.indexOf("");
                if (idxColon != -1 && !EMPTY.equals(patternToken.substring(idxColon + 1))) {
                    if (!nameToken.equals(patternToken)) {
                        toRemove.add(name);
                    }
                }

                if (!sameBaseName(nameToken, patternToken)) {
                    toRemove.add(name);
                }
            }
        }

        input.removeAll(toRemove);
    }

    /**
     * Compares only the text before the first marker in each token. A token without the marker is
     * compared whole.
     */
    public static boolean sameBaseName(String nameToken, String patternToken) {
        String patternBase = patternToken;
        int idxColon = patternBase.indexOf("");
        if (idxColon != -1) {
            patternBase = patternBase.substring(0, idxColon);
        }

        String nameBase = nameToken;
        idxColon = nameBase.indexOf("");
        if (idxColon != -1) {
            nameBase = nameBase.substring(0, idxColon);
        }

        return nameBase.equals(patternBase);
    }

    /**
     * Lists the names of children under the parent path. When there are none and the node's own
     * name starts with the parent's simple name, it falls back to the node's own name cut at its
     * first BLANK.
     */
    public static List<String> findNamesFor(RamlNode ramlNode, String qualifiedPath) {
        final String parentPath = getParentPath(qualifiedPath);
        final String simpleName = getSimpleName(parentPath);

        final List<String> result = listChildNames(ramlNode, parentPath);

        if (result.size() == 0 && ramlNode.getName().startsWith(simpleName)) {
            result.add(ramlNode.getName().substring(0, ramlNode.getName().indexOf(BLANK)));
        }

        return result;
    }

    /**
     * Returns the text before the last separator. A path without a separator comes back unchanged,
     * not as an empty string, so the parent of a single segment is that segment itself.
     */
    public static String getParentPath(String qualifiedPath) {
        int separatorPos = qualifiedPath.lastIndexOf("");
        return separatorPos != -1 ? qualifiedPath.substring(0, separatorPos) : qualifiedPath;
    }

    /**
     * Only the last segment of parentPath is used. With a marker present, it is split into a key
     * name and the remainder after that key name and marker are removed once.
     */
    public static List<RamlNode> getChildren(RamlNode ramlNode, String parentPath) {
        List<RamlNode> child = null;
        String path = getLastSegment(parentPath);

        int dotPos = path.indexOf("");
        if (dotPos > -1) {
            String keyName = path.substring(0, dotPos);
            String keyValue = path.replaceFirst(keyName + "", "");
            // An empty remainder, or one that holds another marker, is treated as no usable key
            // value, so the lookup falls back to the key name alone.
            if (EMPTY.equals(keyValue) || keyValue.contains("")) {
                child = ramlNode.getChildrenByName(keyName);
            } else {
                child = ramlNode.getChildrenByKey(keyName, keyValue);
            }
        } else {
            child = ramlNode.getChildrenByName(path);
        }

        // A null lookup result becomes an immutable empty list, so callers must copy it before
        // adding to it.
        return child == null ? Collections.<RamlNode>emptyList() : child;
    }

    /**
     * Compares abbreviated forms as plain string prefixes, so equal paths overlap, and so do two
     * paths whose shorter abbreviation begins the longer one.
     */
    public static boolean pathsOverlap(final String path1, final String path2) {
        final String aprefix1 = abbreviate(path1);
        final String aprefix2 = abbreviate(path2);

        if (aprefix1.startsWith(aprefix2) ||
                aprefix2.startsWith(aprefix1)) {

            return true;
        }

        return false;
    }

    /**
     * Keeps the leading piece of each part and rejoins the pieces. Because a joiner is appended
     * after every piece, one final character is cut off before returning, and an empty builder
     * yields an empty string.
     */
    private static String abbreviate(final String path) {
        final StringBuilder sb = new StringBuilder();

        for (final String part : path.split("")) {
            final String abbreviatedPart = part.split("")[0];

            sb.append(abbreviatedPart).append("");
        }

        return sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : "";
    }

    /**
     * Collects children with the pattern's simple name that also pass matchesPattern, keeping the
     * order getChildrenByName returns.
     */
    public static List<RamlNode> findMatchingChildren(RamlNode ramlNode, String patternOrQualifiedName) {

        final List<RamlNode> result = new ArrayList<>();
        final String name = getSimpleName(patternOrQualifiedName);
        final List<RamlNode> children = ramlNode.getChildrenByName(name);

        for (final RamlNode child : children) {
            final String attributeQualifiedName = child.getName();

            if (matchesPattern(attributeQualifiedName, patternOrQualifiedName)) {
                result.add(child);
            }
        }

        return result;
    }

    /**
     * Both names must have the same number of tokens, and each token of qualifiedName must split
     * into exactly two pieces with the same first piece. A pattern token that is only a base, or
     * whose second piece is empty, accepts any value. For example, pieces (x, 5) match a pattern
     * token (x) but not (x, 6).
     */
    protected static boolean matchesPattern(String qualifiedName, String patternOrQualifiedName) {
        final String[] tokens = qualifiedName.split("");
        final String[] pattern = patternOrQualifiedName.split("");

        if (tokens.length != pattern.length) {
            return false;
        }

        for (int i = 0; i < tokens.length; i++) {
            final String token = tokens[i];

            final String[] tokenArray = token.split("");
            final String[] patternToken = pattern[i].split("");

            if (tokenArray.length != 2) {
                return false;
            }

            if (!tokenArray[0].equals(patternToken[0])) {
                return false;
            }

            if (patternToken.length > 1) {
                if (!EMPTY.equals(patternToken[1]) &&
                        !patternToken[1].equals(tokenArray[1])) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only scalar attributes are searched, so a null or list attribute gives false. The result is
     * true at the first entry whose link named attributeName has exactly attributeValue.
     */
    protected static boolean hasAttributeValue(RamlAttribute<?> attr, String attributeName, String attributeValue) {
        if (attr == null) {
            return false;
        }

        if (attr instanceof RamlScalarAttribute) {
            RamlScalarAttribute sa = (RamlScalarAttribute) attr;
            List<RamlEntry> rawValue = sa.getEntries();

            for (RamlEntry e : rawValue) {
                RamlLink l = e.getLink(attributeName);

                if ((l != null) && l.getValue().equals(attributeValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compiles the pattern in strings[8] on every call and uses its first match. The result is
     * group 1 followed by group 2 plus one, so any text of ref outside those groups is dropped,
     * leading zeros vanish ("07" gives 8), and a group 2 beyond int range throws
     * NumberFormatException. When nothing matches, ref comes back unchanged.
     */
    public static String incrementSuffix(String ref) {
        Pattern p = Pattern.compile(strings[8]);
        Matcher m = p.matcher(ref);
        if (m.find()) {
            String prefix = m.group(1);
            int number = Integer.parseInt(m.group(2)) + 1;
            return prefix + number;
        } else {
            return ref;
        }
    }

    /**
     * Puts BLANK and the suffix after the simple name, then prefixes the parent path with the
     * EMPTY joiner.
     */
    public static String withSuffix(final String ramlName, final String suffix) {
        String name = getSimpleName(ramlName);
        name = name + BLANK + suffix;
        final String parentName = getParentPath(ramlName);
        return parentName + EMPTY + name;
    }

    /**
     * Takes the dependency's own name up to one character before the spot where the leading part
     * of depName (the text before its first BLANK) appears. It then joins that prefix, ref and the
     * dependency's version with BLANK.
     */
    public static String buildVersionedName(RamlNode dep, String depName, String ref) {
        String id = dep.getName();

        String prefix = id.substring(0, id.indexOf(depName.substring(0, depName.indexOf(BLANK))) - 1);

        return prefix + BLANK + ref + BLANK + dep.getVersion();
    }

    public static boolean hasSeparator(String name) {
        return name.lastIndexOf(BLANK) != -1;
    }

    /**
     * Each word is followed by a space, so a non-empty result ends with a trailing space and an
     * empty list yields an empty string.
     */
    public static String joinWords(List<String> words) {
        StringBuffer sb = new StringBuffer();
        for (String str : words) {
            sb.append(str);
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Only a scalar attribute named prefix is examined. Every entry is scanned without stopping
     * early, and the result is true if any entry has a link named suffix with a non-empty value.
     */
    public static boolean hasNonEmptyAttribute(RamlNode obj, String prefix, String suffix) {
        boolean returnValue = false;
        RamlAttribute rLA = obj.getAttribute(prefix);
        if ((rLA != null) && (rLA instanceof RamlScalarAttribute)) {
            RamlScalarAttribute rSA = (RamlScalarAttribute) rLA;
            List<RamlEntry> rLE = rSA.getEntries();
            for (RamlEntry entry : rLE) {
                RamlLink rLL = entry.getLink(suffix);
                if ((rLL != null) && !rLL.getValue().isEmpty()) {
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    /**
     * A null compareValue overwrites the link unconditionally. A missing link is never created
     * here, unlike in addAttributeIfAbsent.
     */
    public static void setAttributeIfMatches(RamlNode obj, String attribute, String replacement, String compareValue) {
        RamlLink rLink = obj.getLink(attribute);
        boolean setValue = false;
        if (rLink != null) {
            if (compareValue == null) {
                setValue = true;
            } else if (rLink.getValue().equals(compareValue)) {
                setValue = true;
            }

            if (setValue) {
                rLink.setValue(replacement);
            }
        }
    }

    /**
     * The comparator literals are checked in this order and the first one that matches decides.
     * The four ordering branches parse both values with Integer.parseInt, so non-integer text
     * throws NumberFormatException. The two equality branches compare strings, and any
     * unrecognised comparator yields true.
     */
    public static boolean compareValues(String value, String comparator, String compareValue) {
        if ("".equals(comparator)) {
            if (Integer.parseInt(value) > Integer.parseInt(compareValue))
                return true;
            else
                return false;
        }
        if ("".equals(comparator)) {
            if (Integer.parseInt(value) < Integer.parseInt(compareValue))
                return true;
            else
                return false;
        }
        if (strings[3].equals(comparator)) {
            if (Integer.parseInt(value) >= Integer.parseInt(compareValue))
                return true;
            else
                return false;
        }
        if (strings[2].equals(comparator)) {
            if (Integer.parseInt(value) <= Integer.parseInt(compareValue))
                return true;
            else
                return false;
        }
        if (strings[4].equals(comparator)) {
            return value.equals(compareValue);
        }
        if (strings[1].equals(comparator)) {
            return !value.equals(compareValue);
        }
        return true;
    }

    /**
     * Each match of the pattern in strings[30] maps group 1 to group 2. A key seen again
     * overwrites the earlier value, and text with no match gives an empty map.
     */
    public static Map<String, String> parseKeyValuePairs(String text) {
        Map<String, String> paramMap = new HashMap<>();
        Pattern pattern = Pattern.compile(strings[30]);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            paramMap.put(matcher.group(1), matcher.group(2));
        }
        return paramMap;
    }


    /**
     * Splits str into tokens and each token into a key and a value. A token with only a key, or
     * with an empty value, is rebuilt from the map's value for that key. A token with a non-empty
     * value uses the cleaned value as the lookup key and is kept unchanged when that key is
     * absent.
     */
    public static String substituteValues(String str, Map<String, String> values) {
        String[] strTokens = str.split("");
        for (int i = 0; i < strTokens.length; i++) {
            String[] strValues = strTokens[i].split("");
            if (strValues.length == 1 ||
                    (strValues.length == 2 && EMPTY.equals(strValues[1]))) {
                // values.get returns null for a missing key, and string concatenation then writes
                // the text null into the token.
                strTokens[i] = strValues[0] + BLANK + values.get(strValues[0]);
            } else if (strValues.length == 2) {
                String key = strValues[1].replace(strings[31], EMPTY).replace(EMPTY, BLANK).trim();
                if (values.containsKey(key)) {
                    strTokens[i] = strValues[0] + BLANK + values.get(key);
                }
            }
        }
        // Tokens are rejoined with the joiner only between them, so no trailing joiner is
        // produced. Tokens with more than two pieces were left as they were.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strTokens.length; i++) {
            sb.append(strTokens[i]);
            if (i < strTokens.length - 1) {
                sb.append("");
            }
        }
        return sb.toString();
    }

    /**
     * Parses the whole text on every call, and returns null when the key is absent.
     */
    public static String getParsedValue(String text, String key) {
        Map<String, String> paramMap = parseKeyValuePairs(text);
        return paramMap.get(key);
    }

    /**
     * Builds a regex from the pattern's key and value tokens, filling each value from parsedValues
     * or a default, and then requires actualValue to match it entirely (matches, not find).
     */
    public static boolean matchesWithDefaults(String pattern, String parsedValues, String actualValue) {
        Map<String, String> values = RamlNameUtils.parseKeyValuePairs(parsedValues);

        String conditionRegex = EMPTY;
        String[] strTokens = pattern.split("");
        for (int i = 0; i < strTokens.length; i++) {
            String[] strValues = strTokens[i].split("");
            String key = strValues[0];
            // A token without a value piece gets EMPTY, so it takes the default in strings[38].
            String value = strValues.length > 1 ? strValues[1] : EMPTY;
            if (EMPTY.equals(value)) {
                value = strings[38];
            } else if (value.isEmpty() ||
                    new StringBuilder(strings[40]).append(key).append(BLANK).toString().equals(value)) {
                String newValue = values.get(key);
                if ((newValue == null) || newValue.isEmpty()) {
                    value = strings[39];
                } else {
                    value = newValue;
                }
            }

            // Looked-up values go into the regex unescaped, so any regex metacharacters in them
            // act as pattern syntax.
            conditionRegex += key + BLANK + value + "";
        }
        // Drops the single character after the last key and value, which is the joiner appended to
        // every token.
        conditionRegex = conditionRegex.substring(0, conditionRegex.length() - 1);

        Pattern p = Pattern.compile(conditionRegex);
        Matcher m = p.matcher(actualValue);
        if (!m.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Replaces only the first literal (non-regex) occurrence. The target must occur in text,
     * because a missing target gives indexOf of -1 and substring then throws
     * StringIndexOutOfBoundsException.
     */
    public static String replaceFirstOccurrence(String text, String target, String replacement) {
        int firstIndex = text.indexOf(target);
        String head = text.substring(0, firstIndex);
        head = head + replacement;
        String tail = text.substring(firstIndex + target.length());
        return head + tail;
    }


    /**
     * Removes the first uid, then the first strings[33], from what remains. Both must be present,
     * for the reason given at replaceFirstOccurrence.
     */
    public static String removeMarkers(String name, String uid) {
        name = replaceFirstOccurrence(name, uid, EMPTY);
        return replaceFirstOccurrence(name, strings[33], EMPTY);
    }

    /**
     * Without a link the path comes back unchanged. Otherwise the link's value is handed to
     * normalizeRef as the reference.
     */
    public static String resolveValue(String path, RamlLink link) {
        if (link != null) {
            return normalizeRef(path, link.getValue());
        }
        return path;
    }

    /**
     * Appends ref when the trimmed path ends with the first marker, or when the path lacks one
     * marker but contains the other. Any other path is returned unchanged.
     */
    public static String normalizeRef(String path, String ref) {

        if (path.trim().endsWith(""))
            return appendRef(ref, path, "");
        if ((path.indexOf("") == -1) && (path.indexOf("") != -1))
            return appendRef(ref, path, "");
        return path;
    }

    /**
     * Returns the text after the last marker. The result is null for a null ref, a missing marker
     * or a marker at index 0, and an empty string when the marker is the last character.
     */
    public static String getLastPart(String ref) {
        if (ref != null) {
            int pos = ref.lastIndexOf("");
            if ((pos > 0) && (pos < ref.length()))
                return ref.substring(pos + 1);
        }
        return null;
    }

    /**
     * Returns the text between the last occurrences of two markers, but only when the first marker
     * comes before the second. Otherwise, or for a null ref, the result is null.
     */
    public static String getMiddlePart(String ref) {
        if (ref != null) {
            int pos1 = ref.lastIndexOf("");
            int pos2 = ref.lastIndexOf("");
            if ((pos1 > -1) && (pos1 < pos2))
                return ref.substring(pos1 + 1, pos2);
        }
        return null;
    }

    /**
     * Returns the text before the last marker. The result is null when ref is null, the marker is
     * missing, or the marker sits at index 0.
     */
    public static String getLeadingPart(String ref) {
        if (ref != null) {
            int pos = ref.lastIndexOf("");
            if (pos > 0)
                return ref.substring(0, pos);
        }
        return null;
    }

    /**
     * A null suffix leaves path unchanged. A numeric suffix is appended bare, and any other suffix
     * is wrapped in the literals on each side.
     */
    private static String appendRef(String suffix, String path, String sep) {
        if (suffix != null) {

            if (isNumeric(suffix))
                path = path + sep + suffix;
            else
                path = path + sep + "" + suffix + "";
        }
        return path;
    }

    /**
     * The matcher scans the original path, so rewriting the path variable inside the loop never
     * shifts the positions of later matches. Each String.replace rewrites every literal copy of a
     * match at once.
     */
    public static String simplifyReferences(String path) {
        Pattern pattern = Pattern.compile(strings[35]);
        Matcher matcher = pattern.matcher(path);

        while (matcher.find()) {
            String link = matcher.group();
            String action = matcher.group(1);
            String value = matcher.group(2);
            // Values that are numeric, or that start with the marker, are left as they are.
            if (isNumeric(value) || ((value != null) && value.startsWith(""))) {
                continue;
            }
            path = path.replace(link, new StringBuffer().append(action).append("").append(value).append("").toString());

        }

        // As a final step, every match of strings[36] is stripped.
        return path.replaceAll(strings[36], "");
    }

    /**
     * Collects every non-overlapping match of strings[13], in order. No match gives an empty list.
     */
    public static List<String> findAllMatches(String str) {
        Matcher m = Pattern.compile(strings[13]).matcher(str);
        List<String> list = new ArrayList<>();
        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    /**
     * Rewrites the first strings[12] match in its left form, then the first strings[11] match in
     * its right form, recursing after each rewrite. The recursion only ends once neither pattern
     * matches, so a rewrite that still matches keeps recursing until the stack overflows.
     */
    public static String unwrapBrackets(String expr) {
        expr = expr.trim();
        Matcher m = Pattern.compile(strings[12]).matcher(expr);
        if (m.find()) {
            return unwrapBrackets(wrapToken(expr, m.group(), true));
        }
        m = Pattern.compile(strings[11]).matcher(expr);
        if (m.find()) {
            return unwrapBrackets(wrapToken(expr, m.group(), false));
        }
        return expr;
    }

    /**
     * Finds the first strings[10] token and the first strings[9] match inside it, wraps that match
     * in the literals, and recurses on the result. It returns as soon as either search fails, and
     * the same termination rule as unwrapBrackets applies.
     */
    public static String normalizeQuotes(String expr) {
        expr = expr.trim();
        Matcher m = Pattern.compile(strings[10]).matcher(expr);
        if (m.find()) {
            String token = m.group();
            String tokenValue = new String(token);
            Matcher m2 = Pattern.compile(strings[9]).matcher(tokenValue);
            if (m2.find()) {
                String brackets = m2.group();
                String newTokenValue = tokenValue.replace(brackets, new StringBuffer().append("").append(brackets).append("").toString());

                return normalizeQuotes(expr.replace(token, newTokenValue));
            }
        }
        return expr;
    }

    /**
     * The left form is strings[15], the token minus its last character (trimmed), strings[17],
     * then that last character. The right form keeps the first and last characters around
     * strings[14], the trimmed middle and strings[16]. For "(abc)" the right form yields "(" +
     * strings[14] + "abc" + strings[16] + ")". A token shorter than two characters makes the right
     * form throw.
     */
    public static String wrapToken(String expr, String token, boolean isLeft) {
        StringBuffer sb = new StringBuffer();
        if (isLeft) {
            sb.append(strings[15]).append(token.substring(0, token.length() - 1).trim()).append(strings[17]).append(token.substring(token.length() - 1));
            // String.replace swaps every literal copy of token in expr, not just the first.
            return expr.replace(token, sb);
        }
        sb.append(token.substring(0, 1)).append(strings[14]).append(token.substring(1, token.length() - 1).trim()).append(strings[16]).append(token.substring(token.length() - 1));

        return expr.replace(token, sb);
    }

    /**
     * Numeric text is parsed as a double and reformatted with the pattern in strings[41]. Any
     * other text is returned unchanged.
     */
    public static String formatNumber(String text) {
        if (isNumeric(text)) {
            double value = Double.parseDouble(text);
            return decimalFormat.format(value);
        }
        return text;
    }

    /**
     * Numeric tokens pass through bare, and everything else is wrapped in the literals. A null
     * token is not numeric, so it comes back wrapped as the text null.
     */
    public static String ensureQuoted(String token) {
        if (isNumeric(token) && !"".equals(token)) {
            return token;
        }
        return "" + token + "";
    }

    /**
     * Null and blank input are rejected first. The regex in strings[27] is then applied to the
     * untrimmed string, so surrounding whitespace passes only if that pattern allows it.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        String trimmed = str.trim();
        if (trimmed.isEmpty() || EMPTY.equals(trimmed) || BLANK.equals(trimmed)) {
            return false;
        }
        return str.matches(strings[27]);
    }

    /**
     * Two numeric strings compare as doubles. If both pass looksLikeVersion and share the same
     * trailing text, their numeric parts are compared, so "10rc" beats "9rc" even though it sorts
     * lower as text. In every other case the comparison is lexicographic.
     */
    public static boolean isGreaterThan(String left, String right) {
        if (isNumeric(left) && isNumeric(right)) {
            return Double.parseDouble(left) > Double.parseDouble(right);
        }
        boolean numeric = false;
        if (looksLikeVersion(left) && looksLikeVersion(right)) {
            String leftText = stripLeadingText(left);
            String rightText = stripLeadingText(right);
            if (leftText.equals(rightText)) {
                numeric = true;
                if (Double.parseDouble(left.replace(leftText, "").trim())
                        > Double.parseDouble(right.replace(rightText, "").trim())) {
                    return true;
                }
            }
        }

        // When the trailing texts matched but the left value was not larger, numeric stays true
        // and the lexicographic comparison is skipped, so the answer is false.
        if (!numeric) {
            return left.compareTo(right) > 0;
        }
        return false;
    }


    public static boolean looksLikeVersion(String str) {
        return str.matches(strings[26]);
    }

    /**
     * Returns the string from its first character that is neither a digit nor a dot. If no such
     * character exists, or it is at index 0, start stays 0 and the whole string is returned.
     */
    public static String stripLeadingText(String str) {
        int start = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            boolean digit = Character.isDigit(c);
            if ('.' != c && !digit) {
                start = i;
                break;
            }
        }
        return str.substring(start);
    }

    /**
     * Returns only a list attribute. A missing attribute, or one of another kind, gives null.
     */
    public static RamlListAttribute findContainer(RamlNode ramlNode, String attributeName) {
        RamlAttribute attr = ramlNode.getAttribute(attributeName);
        if ((attr != null) && (attr instanceof RamlListAttribute)) {
            return (RamlListAttribute) attr;
        }
        return null;
    }

    /**
     * Returns null when the index is out of range or the list has no values. list itself must be
     * non-null.
     */
    public static RamlLink findFirstValue(RamlListAttribute list, String valueIdx) {
        List<RamlLink> values = selectByIndex(list.getValues(), valueIdx);
        if (values.isEmpty())
            return null;
        return values.get(0);
    }

    /**
     * Returns only a scalar attribute. A missing attribute, or one of another kind, gives null.
     */
    public static RamlScalarAttribute findGroup(RamlNode ramlNode, String attributeName) {
        RamlAttribute attr = ramlNode.getAttribute(attributeName);
        if ((attr != null) && (attr instanceof RamlScalarAttribute)) {
            return (RamlScalarAttribute) attr;
        }
        return null;
    }

    /**
     * Returns null when the group is missing or the index selects nothing.
     */
    public static RamlEntry findFirstEntry(RamlNode ramlNode, String containerName, String groupName) {
        List<RamlEntry> entries = listEntries(ramlNode, containerName, groupName);
        if (entries.isEmpty())
            return null;
        return entries.get(0);
    }

    /**
     * A missing container gives an immutable empty list, and a null or empty index passes along
     * the list that getValues returned.
     */
    public static List<RamlLink> listValues(RamlNode ramlNode, String attributeName, String valueIdx) {
        RamlListAttribute list = findContainer(ramlNode, attributeName);
        if (list == null) {
            return Collections.emptyList();
        }
        return selectByIndex(list.getValues(), valueIdx);
    }

    public static List<RamlEntry> listEntries(RamlNode ramlNode, String attributeName, String entryIdx) {
        RamlScalarAttribute group = findGroup(ramlNode, attributeName);
        if (group == null) {
            return Collections.emptyList();
        }
        return selectByIndex(group.getEntries(), entryIdx);
    }

    /**
     * A null or empty idx returns the given list itself, without copying it. Otherwise the result
     * is a new list with at most one element: with three entries, "2" selects the third, while "3"
     * and "-1" select none, and a non-integer idx throws NumberFormatException.
     */
    public static <T> List<T> selectByIndex(List<T> entries, String idx) {
        if ((idx == null) || "".equals(idx)) {
            return entries;
        }
        List<T> selected = new ArrayList<>();
        int index = Integer.parseInt(idx);
        if ((index > -1) && (index < entries.size())) {
            selected.add(entries.get(index));
        }
        return selected;
    }

    /**
     * Delegates to makeUniqueName with this method's fixed suffix literal.
     */
    public static String buildName(RamlNode ramlNode, String prefix, String base) {
        return makeUniqueName(ramlNode, prefix, base, "");
    }

    /**
     * Delegates to makeUniqueName with its own suffix literal, independent of buildName's.
     */
    public static String buildAlternativeName(RamlNode ramlNode, String prefix, String base) {
        return makeUniqueName(ramlNode, prefix, base, "");
    }

    /**
     * Gathers the sibling names already under base's parent path. A base holding the strings[0]
     * marker is returned as is when free. Otherwise the suffix is added and incrementSuffix adds
     * one to the number in group 2 until the name is free.
     */
    public static String makeUniqueName(RamlNode ramlNode, String prefix, String base, String suffix) {
        String parentPath = getParentPath(base);

        Set<String> names = collectSiblingNames(ramlNode, parentPath, prefix);

        String candidate = base;
        if (containsMarker(candidate)) {
            if (!names.contains(candidate)) {
                return candidate;
            }
        }
        candidate = withSuffix(candidate, suffix);

        // The loop only moves on if incrementSuffix changes the candidate, so the suffixed name
        // must give strings[8] a match. Otherwise a taken name repeats forever.
        while (true) {
            if (!names.contains(candidate)) {
                return candidate;
            }
            candidate = incrementSuffix(candidate);
        }
    }

    /**
     * Looks up children under the last segment of ramlName, and keeps only the names whose parent
     * path equals parentPath exactly.
     */
    public static Set<String> collectSiblingNames(RamlNode ramlNode, String parentPath, String ramlName) {
        Set<String> names = new HashSet<>();
        List<RamlNode> siblings = getChildren(ramlNode, ramlName);
        for (RamlNode sibling : siblings) {
            String currentName = sibling.getName();
            String currentParentPath = getParentPath(currentName);
            if (parentPath.equals(currentParentPath)) {
                names.add(sibling.getName());
            }
        }
        return names;
    }

    /**
     * Uses find, so the marker may appear anywhere in the name.
     */
    public static boolean containsMarker(String name) {
        Pattern p = Pattern.compile(strings[0]);
        Matcher m = p.matcher(name);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * An existing link is never overwritten, so the first value set for a name stays.
     */
    public static void addAttributeIfAbsent(RamlNode ramlNode, String name, String value) {
        RamlLink link = ramlNode.getLink(name);
        if (link == null) {
            RamlLink newLink = new RamlLink(name, value);
            ramlNode.addLink(newLink);
        }
    }

    /**
     * Sets the status on every node that the model's getNodes returns, then on ramlNode itself.
     * ramlNode is therefore updated even when that collection does not contain it.
     */
    public static void applyToSubtree(RamlNode ramlNode, String status) {
        for (RamlNode descendant : ramlNode.getModel().getNodes()) {
            descendant.setStatus(status);
        }
        ramlNode.setStatus(status);
    }

    /**
     * Null gives false. Otherwise the name must contain neither marker.
     */
    public static boolean isPlainName(String name) {
        if ((name != null) && (name.indexOf("") == -1) && (name.indexOf("") == -1)) {
            return true;
        }
        return false;
    }

    public static boolean isQualified(String name) {
        if ((name != null) && (name.indexOf("") > -1)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isPlainName, a null name throws NullPointerException here.
     */
    public static boolean hasWildcard(String name) {
        if (name.indexOf(strings[7]) > -1)
            return true;
        return false;
    }

    /**
     * Joins tokens with single spaces. With mergeAdjacentTokens set, marker tokens are dropped,
     * and trim removes the leading space.
     */
    public static String joinTokens(List<String> tokens, boolean mergeAdjacentTokens) {
        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            if ((!mergeAdjacentTokens) || (!isMarkerToken(token))) {
                sb.append(" ").append(token);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Each group from condition replaces the next remaining strings[37] match in expr, in order.
     * Groups left over once no matches remain change nothing, and because replaceFirst treats a
     * group as a replacement string, any $ or \ in it has special meaning.
     */
    public static String substituteTokens(String expr, String condition) {
        for (String token : splitGroups(tokenize(condition), true)) {
            expr = expr.replaceFirst(strings[37], token);
        }

        return expr;
    }

    /**
     * Special, separator and empty tokens are copied through and end the current operand. A marker
     * token is copied with a trailing literal and flags that an operator was seen. An ordinary
     * token does not copy itself: only the first in a run emits strings[19], or strings[18], [21]
     * and [20] after a marker, and the rest of the run is dropped. For example, [a, b, SEP, c]
     * gives strings[19], SEP, strings[19].
     */
    public static String joinWithSeparators(List<String> tokens) {
        StringBuilder sb = new StringBuilder();
        boolean leftOperandFound = false;
        boolean operatorFound = false;
        for (String token : tokens) {
            if (isSpecialToken(token) || isSeparatorToken(token) || isEmptyToken(token)) {
                sb.append(" ").append(token);

                leftOperandFound = false;
            } else if (isMarkerToken(token)) {
                sb.append(" ").append(token).append("");

                operatorFound = true;
                leftOperandFound = false;
            } else if (!leftOperandFound) {
                if (operatorFound) {
                    sb.append(strings[18]).append(strings[21]).append(strings[20]);

                    operatorFound = false;
                } else {
                    sb.append(" ").append(strings[19]);
                }
                leftOperandFound = true;
            }
        }
        return sb.toString().trim();
    }

    /**
     * Every special, separator or empty token closes the current group, even an empty one: [SEP,
     * a] gives ["", "a"] and [a, b, SEP, c] gives ["a b", "c"]. A trailing group is added only if
     * it holds text, and marker tokens are skipped when mergeAdjacentTokens is set.
     */
    private static List<String> splitGroups(List<String> tokens, boolean mergeAdjacentTokens) {
        List<String> result = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            if (isSpecialToken(token) || isSeparatorToken(token) || isEmptyToken(token)) {
                result.add(sb.toString().trim());

                sb = new StringBuilder();
            } else if ((!mergeAdjacentTokens) || (!isMarkerToken(token))) {
                sb.append(" ").append(token);
            }
        }
        if (sb.length() > 0) {
            result.add(sb.toString().trim());
        }

        return result;
    }

    /**
     * Pieces at even positions, outside delimiter pairs, are split further by the regex in
     * strings[29], and blank pieces are dropped. Pieces at odd positions, between a pair, are kept
     * whole and rewrapped in the literals. For pieces [p0, p1, p2], p0 and p2 are split while p1
     * stays intact.
     */
    public static List<String> tokenize(String expr) {

        List<String> result = new ArrayList<>();
        String[] tokens = expr.split("");
        for (int i = 0; i < tokens.length; i++) {
            if (i % 2 == 0) {
                String[] childTokens = tokens[i].split(strings[29]);
                for (String childToken : childTokens) {
                    if (!EMPTY.equals(childToken.trim())) {
                        result.add(childToken);
                    }
                }
            } else {
                result.add("" + tokens[i] + "");
            }
        }
        return result;
    }

    /**
     * Tokens accepted here, like separator and empty tokens, end a group in splitGroups and are
     * copied through by joinWithSeparators.
     */
    public static boolean isSpecialToken(String token) {
        return (strings[25].equals(token)) || (strings[23].equals(token)) || (strings[22].equals(token)) || (strings[24].equals(token)) || ("".equals(token)) || ("".equals(token));
    }

    public static boolean isSeparatorToken(String token) {
        return (strings[6].equals(token)) || (strings[5].equals(token));
    }

    public static boolean isEmptyToken(String token) {
        return ("".equals(token)) || ("".equals(token));
    }

    /**
     * Marker tokens are the ones dropped by the merge option and treated as operators by
     * joinWithSeparators.
     */
    public static boolean isMarkerToken(String token) {
        return strings[34].equals(token);
    }

    /**
     * Any parse failure gives false, including null and values beyond int range such as
     * "2147483648".
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    public static boolean isBlankToken(String token) {
        return EMPTY.equalsIgnoreCase(token);
    }

    /**
     * equalsIgnoreCase returns false for a null token, so null is neither enabled nor disabled.
     */
    public static boolean isEnabledFlag(String token) {
        return strings[32].equalsIgnoreCase(token);
    }

    public static boolean isDisabledFlag(String token) {
        return strings[28].equalsIgnoreCase(token);
    }

    /**
     * Only a scalar attribute with no entries is replaced, by an empty list attribute of the same
     * name. A missing attribute or a non-empty group is left alone, and the instanceof check
     * guarantees findGroup returns non-null here.
     */
    public static void ensureGroupExists(String groupName, RamlNode ramlNode) {
        RamlAttribute attr = ramlNode.getAttribute(groupName);
        if ((attr instanceof RamlScalarAttribute) && findGroup(ramlNode, groupName).getEntries().isEmpty()) {
            ramlNode.removeAttribute(groupName);

            RamlListAttribute container = new RamlListAttribute();
            container.setName(groupName);
            ramlNode.addAttribute(container);
        }
    }

    /**
     * Adds an empty item to the node's list of items, which it creates where the node has none.
     */
    public static void addEntry(String groupName, RamlNode ramlNode) {
        RamlScalarAttribute group = findGroup(ramlNode, groupName);
        if (group == null) {
            group = new RamlScalarAttribute();
            group.setName(groupName);
            ramlNode.addAttribute(group);
        }
        // The new entry is appended last, which is the entry that getLastEntry returns.
        group.addEntry(new RamlEntry());
    }

    /**
     * There is no index filter. A missing group or a group without entries makes get(-1) throw
     * IndexOutOfBoundsException, so an entry must exist before this is called.
     */
    public static RamlEntry getLastEntry(RamlNode ramlNode, String groupName) {
        List<RamlEntry> entries = listEntries(ramlNode, groupName, null);
        return entries.get(entries.size() - 1);
    }

    /**
     * Scans upward from start and takes the first id not in used, recording it there, so the
     * caller's set is modified. With used {5, 6}, start 5 and maximum 10, the result is 7 and used
     * becomes {5, 6, 7}. A first free id above maximum throws IllegalStateException, including a
     * free start that is already beyond maximum.
     */
    public static int allocateId(Set<Integer> used, int start, int maximum) {
        int candidate = start;
        while (true) {
            if (!used.contains(candidate)) {
                if (candidate > maximum) {
                    throw new IllegalStateException("No free id from " + start + " to " + maximum);
                }
                used.add(candidate);
                return candidate;
            }
            candidate++;
        }
    }


    // Decodes the XOR-encoded string constants.
    static {
        // The array is sized to match the 42 indices that the methods read.
        String[] j = new String[42];
        String delimiter = null;
        String separator = null;

        int k = 0;
        String str = "";
        int step = 41;

        // The step variable sets the order of results: the first string goes to delimiter, the
        // second to separator, and the rest to j[0] through j[41], after which the loop exits.
        OUTER:
        while (true) {
            char[] strChars = str.toCharArray();

            for (int n = 0; n < strChars.length; n++) {
                int u;

                // The key value is chosen by character position modulo 5, so the same five values
                // repeat along each string.
                switch (n % 5) {
                    case 0:
                        u = 120;
                        break;
                    case 1:
                        u = 79;
                        break;
                    case 2:
                        u = 12;
                        break;
                    case 3:
                        u = 14;
                        break;
                    default:
                        u = 100;
                }
                strChars[n] = (char) (strChars[n] ^ u);
            }

            // intern returns the pooled instance, so equal results share a single string object.
            String n1 = new String(strChars).intern();

            switch (step) {
                case 0:
                    j[k] = n1;
                    k = 2;
                    str = "";
                    step = 1;
                    continue OUTER;
                case 1:
                    j[k] = n1;
                    k = 3;
                    str = "";
                    step = 2;
                    continue OUTER;
                case 2:
                    j[k] = n1;
                    k = 4;
                    str = "";
                    step = 3;
                    continue OUTER;
                case 3:
                    j[k] = n1;
                    k = 5;
                    str = "";
                    step = 4;
                    continue OUTER;
                case 4:
                    j[k] = n1;
                    k = 6;
                    str = "";
                    step = 5;
                    continue OUTER;
                case 5:
                    j[k] = n1;
                    k = 7;
                    str = "";
                    step = 6;
                    continue OUTER;
                case 6:
                    j[k] = n1;
                    k = 8;
                    str = "";
                    step = 7;
                    continue OUTER;
                case 7:
                    j[k] = n1;
                    k = 9;
                    str = "";
                    step = 8;
                    continue OUTER;
                case 8:
                    j[k] = n1;
                    k = 10;
                    str = "";
                    step = 9;
                    continue OUTER;
                case 9:
                    j[k] = n1;
                    k = 11;
                    str = "";
                    step = 10;
                    continue OUTER;
                case 10:
                    j[k] = n1;
                    k = 12;
                    str = "";
                    step = 11;
                    continue OUTER;
                case 11:
                    j[k] = n1;
                    k = 13;
                    str = "";
                    step = 12;
                    continue OUTER;
                case 12:
                    j[k] = n1;
                    k = 14;
                    str = "";
                    step = 13;
                    continue OUTER;
                case 13:
                    j[k] = n1;
                    k = 15;
                    str = "";
                    step = 14;
                    continue OUTER;
                case 14:
                    j[k] = n1;
                    k = 16;
                    str = "";
                    step = 15;
                    continue OUTER;
                case 15:
                    j[k] = n1;
                    k = 17;
                    str = "";
                    step = 16;
                    continue OUTER;
                case 16:
                    j[k] = n1;
                    k = 18;
                    str = "";
                    step = 17;
                    continue OUTER;
                case 17:
                    j[k] = n1;
                    k = 19;
                    str = "";
                    step = 18;
                    continue OUTER;
                case 18:
                    j[k] = n1;
                    k = 20;
                    str = "";
                    step = 19;
                    continue OUTER;
                case 19:
                    j[k] = n1;
                    k = 21;
                    str = "";
                    step = 20;
                    continue OUTER;
                case 20:
                    j[k] = n1;
                    k = 22;
                    str = "";
                    step = 21;
                    continue OUTER;
                case 21:
                    j[k] = n1;
                    k = 23;
                    str = "";
                    step = 22;
                    continue OUTER;
                case 22:
                    j[k] = n1;
                    k = 24;
                    str = "";
                    step = 23;
                    continue OUTER;
                case 23:
                    j[k] = n1;
                    k = 25;
                    str = "";
                    step = 24;
                    continue OUTER;
                case 24:
                    j[k] = n1;
                    k = 26;
                    str = "";
                    step = 25;
                    continue OUTER;
                case 25:
                    j[k] = n1;
                    k = 27;
                    str = "";
                    step = 26;
                    continue OUTER;
                case 26:
                    j[k] = n1;
                    k = 28;
                    str = "";
                    step = 27;
                    continue OUTER;
                case 27:
                    j[k] = n1;
                    k = 29;
                    str = "";
                    step = 28;
                    continue OUTER;
                case 28:
                    j[k] = n1;
                    k = 30;
                    str = "";
                    step = 29;
                    continue OUTER;
                case 29:
                    j[k] = n1;
                    k = 31;
                    str = "";
                    step = 30;
                    continue OUTER;
                case 30:
                    j[k] = n1;
                    k = 32;
                    str = "";
                    step = 31;
                    continue OUTER;
                case 31:
                    j[k] = n1;
                    k = 33;
                    str = "";
                    step = 32;
                    continue OUTER;
                case 32:
                    j[k] = n1;
                    k = 34;
                    str = "";
                    step = 33;
                    continue OUTER;
                case 33:
                    j[k] = n1;
                    k = 35;
                    str = "";
                    step = 34;
                    continue OUTER;
                case 34:
                    j[k] = n1;
                    k = 36;
                    str = "";
                    step = 35;
                    continue OUTER;
                case 35:
                    j[k] = n1;
                    k = 37;
                    str = "";
                    step = 36;
                    continue OUTER;
                case 36:
                    j[k] = n1;
                    k = 38;
                    str = "";
                    step = 37;
                    continue OUTER;
                case 37:
                    j[k] = n1;
                    k = 39;
                    str = "";
                    step = 38;
                    continue OUTER;
                case 38:
                    j[k] = n1;
                    k = 40;
                    str = "";
                    step = 39;
                    continue OUTER;
                case 39:
                    j[k] = n1;
                    k = 41;
                    str = "";
                    step = 40;
                    continue OUTER;
                case 40:
                    j[k] = n1;
                    break OUTER;
                // This is the starting step, so the first result lands here, before any table
                // entry.
                case 41:
                    delimiter = n1;
                    str = "";
                    step = 42;
                    continue OUTER;
                case 42:
                    separator = n1;
                    str = "";
                    step = -1;
                    continue OUTER;
                // Reached only with step -1, which the separator case sets, so this stores j[0]
                // and starts the in-order run at case 0.
                default:
                    j[k] = n1;
                    k = 1;
                    str = "";
                    step = 0;
                    continue OUTER;
            }
        }

        // The finals are assigned only after the loop, and decimalFormat comes last because it
        // reads strings[41] from the finished table.
        DELIMITER = delimiter;
        SEPARATOR = separator;
        strings = j;
        decimalFormat = new DecimalFormat(strings[41]);
    }
}
