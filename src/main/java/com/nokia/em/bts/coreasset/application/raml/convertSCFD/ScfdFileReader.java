/*
 * Reads a base path's text files and turns each into a list of Record objects, one group per file,
 * while keeping directive lines apart in their own list. The constructor does all the work: it
 * picks the files, then parses them, so the getters are ready as soon as the object exists. With
 * no key overrides, it lists the directory, or takes the single path, keeps names that pass
 * isDataFileName, and sorts them. With overrides, it reads a three-field mapping file in the base
 * directory, finds each set's current file name, and keeps only the mapped file names that sort
 * after it. Each line is split at unescaped double quotes; quoted parts become tokens unchanged
 * and the parts between them are split further.
 */
package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

import com.nokia.em.poseidon.util.file.FileUtil;

public class ScfdFileReader
{
    private static final String headerPrefix;
    private static final String headerSuffix;
    /**
     * Each index has one fixed role at its use sites: a path pattern, log message prefixes, the
     * file-name filter, the directive prefix, the mapping-file name and the split patterns.
     */
    private static final String[] strings;

    static {
        headerSuffix = decode("");
        headerPrefix = decode("");
        strings = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
    }

    // XOR each character with a key cycling over five values
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for(int i=0; i<chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the JVM's shared instance for equal text.
        return new String(chars).intern();
    }


    private String basePath;
    private Logger logger = Logger.getLogger(getClass());
    /**
     * Groups follow the order of files; a file that fails to read stops the loop, so later files
     * add no group.
     */
    private List<List<Record>> recordGroups = new ArrayList<>();
    private List<String> directives = new ArrayList<>();
    private List<File> files = new ArrayList<>();
    /**
     * Null selects directory-scan mode; when it is not null, the mapping file chooses the files.
     */
    private Map<String,String> keyOverrides;

    public ScfdFileReader(String basePath) {
        this(basePath, null);
    }

    public ScfdFileReader(String basePath, Map<String, String> keyOverrides)
    {
        this.basePath = basePath;
        this.keyOverrides = keyOverrides;

        if(keyOverrides == null) {
            collectFiles();
        } else {
            resolveFiles();
        }

        // Runs after either file source has filled files, so both modes parse in the same sorted
        // order.
        parseFiles();
    }

    public List<List<Record>> getRecordGroups() {
        return recordGroups;
    }

    private void collectFiles()
    {
        List<File> listedFiles = new ArrayList<>();

        try {
            // Only this mode rewrites the path; resolveFiles joins basePath unchanged.
            String path = basePath.replaceAll(strings[1]," ");
            File pathFile = new File(path);
            // A path that is not a directory, including one that does not exist, is still a
            // candidate and must pass the name filter.
            if(!pathFile.isDirectory()) {
                listedFiles.add(pathFile);
            } else {
                File[] fileArr = pathFile.listFiles();
                if(fileArr != null) {
                    listedFiles = Arrays.asList(fileArr);
                }
            }

            logger.debug(strings[3] + listedFiles.toString());
            for(File f : listedFiles) {
                if(isDataFileName(f.getName()))
                {
                    this.files.add(f);
                }
            }

            //sort input files
            Collections.sort(this.files);
            logger.debug(strings[2] + this.files.toString());
        } catch (Exception e) {
            logger.error(strings[0] + e);
        }
    }

    /**
     * A name needs the configured prefix and suffix, and must not be the one excluded exact name;
     * a null name throws.
     */
    public static boolean isDataFileName(String str) {
        if( str.startsWith(strings[5]) &&
                str.endsWith(strings[4]) &&
                !strings[6].equals(str)
                ) {
                return true;
        }
        return false;
    }

    private void parseFiles()
    {
        try {

            for(File f : files)
            {
                try (BufferedReader br = new BufferedReader(new FileReader(f))) {

                    String line;
                    // A file with no records still adds an empty group, so there is one group per
                    // file read.
                    List<Record> recordGroup = new ArrayList<>();
                    while((line = br.readLine()) != null) {

                        Record record = parseLine(line);
                        if(record != null) {
                            recordGroup.add(record);
                        }
                    }
                    recordGroups.add(recordGroup);
                }
            }
        } catch (Exception e) {
            // One catch covers every file, so files after the failing one are not read.
            logger.error(strings[9],e);
        }
    }

    private void resolveFiles()
    {
        Map<String, List<MappingEntry>> mapping = loadMappingFile();
        Map<String, String> currentScfdNames = matchKeys(mapping, keyOverrides);
        // Example: set A maps (k1,f1) and (k2,f3), and its override is k1; the current file is f1,
        // so only f3 is queued.
        List<String> filesToProcess = collectNewerFileNames(mapping, currentScfdNames);

        Collections.sort(filesToProcess);
        files = filesToProcess.stream()
                .map(s -> new File(basePath + File.separator + s))
                .collect(Collectors.toList());
    }

    private List<String> collectNewerFileNames(Map<String, List<MappingEntry>> mapping, Map<String, String> currentScfdNames) {
        List<String> filesToProcess = new ArrayList<>();
        for(String set : mapping.keySet()) {
            List<MappingEntry> entries = mapping.get(set);
            String currentFileName = currentScfdNames.get(set);
            if(currentFileName != null) {
                for(MappingEntry matched : entries) {
                    // Newer means a greater name in String order; the current name itself is left
                    // out, and names that appear in more than one set are not deduplicated.
                    if(matched.getValue() != null && matched.getValue().compareTo(currentFileName) > 0) {
                        filesToProcess.add(matched.getValue());
                    }
                }
            }
        }
        return filesToProcess;
    }

    private Map<String, String> matchKeys(Map<String, List<MappingEntry>> mapping, Map<String, String> keyOverrides) {
        Map<String, String> currentScfdNames = new HashMap<>();
        for(String set : mapping.keySet()) {
            List<MappingEntry> entries = mapping.get(set);
            // A set with no override gets no current name, and collectNewerFileNames then skips
            // it.
            String currentName = keyOverrides.get(set);
            for(MappingEntry matched : entries) {
                // One particular set also accepts a prefix match; the first matching entry in
                // mapping-file order wins.
                if(currentName != null && (currentName.equals(matched.getKey()) ||
                        (strings[8].equals(set) && (currentName.startsWith(matched.getKey()))))) {
                    currentScfdNames.put(set, matched.getValue());
                    break;
                }
            }
        }
        return currentScfdNames;
    }

    /**
     * Holds the key and file-name fields from one mapping line, grouped under its set.
     */
    private class MappingEntry
    {
        private String key;
        private String value;

        public MappingEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    private Map<String, List<MappingEntry>> loadMappingFile() {
        Map<String, List<MappingEntry>> mapping = new HashMap<>();
        BufferedReader br = null;
        try {
            // If the mapping file is missing, the error is logged and the mapping stays empty, so
            // no files are processed.
            br = new BufferedReader(new FileReader(basePath + File.separator + strings[11]));
            String line;

            while((line = br.readLine()) != null) {
                String[] entries = line.split(strings[13]);
                // Fields are set, key and file name; other lines are ignored, and String.split
                // drops trailing empty fields, so an empty last field makes the line invalid.
                if(entries.length == 3) {
                    List<MappingEntry> list = mapping.get(entries[0]);
                    if(list == null) {
                        list = new ArrayList<>();
                        mapping.put(entries[0], list);
                    }
                    // Entries keep the file's line order, which the first-match rule in matchKeys
                    // relies on.
                    list.add(new MappingEntry(entries[1], entries[2]));
                }
            }
        } catch (Exception e) {
            logger.error(strings[12], e);
        } finally {
            FileUtil.close(br);
        }
        return mapping;
    }

    private Record parseLine(String line)
    {
        line = line.trim();

        if("".equals(line) || line.startsWith("")) {
            return null;
        }

        // A directive produces no record; only its inner text is kept in directives.
        if(isDirective(line)) {
            addDirective(line);
            return null;
        }

        List<String> tokens = tokenize(line);
        return new Record(tokens);
    }

    /**
     * Even indexes are outside quotes and are split further, dropping pieces that are blank once
     * trimmed; odd indexes are quoted text, kept as it is, empty or with backslashes.
     */
    public List<String> tokenize(String line)
    {
        List<String> tokens = new ArrayList<>();
        List<String> quoted = splitUnescaped(line, '\"');

        for(int i=0; i<quoted.size(); i++) {
            if(i%2 == 0) {
                String[] splitted = quoted.get(i).split(strings[10]);
                for(String s : splitted) {
                    if(!"".equals(s.trim())) {
                        tokens.add(s);
                    }
                }
            } else {
                tokens.add(quoted.get(i));
            }
        }
        return tokens;
    }

    private List<String> splitUnescaped(String line, char token) {
        List<String> output = new ArrayList<>();
        int position = 0;
        char[] chars = line.toCharArray();
        for(int i=0; i<chars.length; i++) {
            // An even run of backslashes before a quote means the quote itself is not escaped, so
            // it splits; for a\"b the count is 1 and nothing splits.
            if(chars[i] == token && countPrecedingBackslashes(chars,i) % 2 == 0) {
                String tmp = new String(chars,position, i-position);
                output.add(tmp);
                position = i+1;
            }
            if(i == chars.length - 1) {
                if(i-position >= 0) {
                    // Example: a"b" splits into a and b, and the closing quote at the end adds no
                    // empty part; for "x the result is an empty part and then x.
                    output.add(new String(chars,position, i-position+1));
                }
            }

        }
        return output;
    }

    private int countPrecedingBackslashes(char[] chars, int i) {
        int countBacklashes = 0;

        // Counts only the unbroken run of backslashes just before index i, going back until the
        // first other character.
        while(i-- > 0) {
            if(chars[i] == '\\') {
                countBacklashes++;
            }
            else
            {
                break;
            }

        }
        return countBacklashes;
    }

    private boolean isDirective(String line)
    {
        return line.startsWith(strings[7]);
    }

    private void addDirective(String line)
    {
        // Keeps the text after the first occurrence of the marker and drops the line's last
        // character.
        String directive = line.substring(line.indexOf("")+1,line.length()-1);
        directives.add(directive);
    }

    public List<String> getDirectives()
    {
        // The live list that parsing fills during construction.
        return directives;
    }
}
