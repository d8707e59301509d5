/*
 * Holds an INI file in two forms: a vector of trimmed raw lines, and parallel lookup vectors of
 * sections with per-section key and value lists. load reads the lines and parse builds the lookups
 * from them. setValue and the remove methods update both forms, so save writes back the edited
 * lines with comments and order kept. With autoSave set, changes are written at once. save does
 * nothing if the last load failed.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class IniFile 
{
    protected Vector         lines = new Vector();
    /**
     * Section i pairs with keys.elementAt(i) and values.elementAt(i), two Vectors in which key j
     * pairs with value j; putValue and removeSection keep these indices aligned.
     */
    protected Vector       sections = new Vector();
    protected Vector           keys = new Vector();
    protected Vector         values = new Vector();
    protected String       fileName;
    protected boolean      autoSave = false;
    /**
     * Set when load could not read the whole file, so that save does not overwrite it with the
     * part that was read.
     */
    protected boolean      readFailed = false;

    public IniFile(String fileName) 
    {
        // autoSave defaults to false, so changes reach disk only through save or finalize.
        this(fileName, false);
    }

    /**
     * If the file is missing, it is created with a comment header. If that fails, the constructor
     * returns without loading, so lines and the lookup vectors stay empty.
     */
    public IniFile(String fileName, boolean autoSave) 
    {
        this.autoSave = autoSave;
        this.fileName = fileName;
        if (! new File(fileName).exists()) {
            // A new file holds only the header comment, so load and parse yield no sections.
            if (! create()) return;
        }
        load();
        parse();
    }

    public void load()
    {
        // All four vectors are reset; after load alone the lookups stay empty until parse runs.
        lines = new Vector();
        sections = new Vector();
        keys = new Vector();
        values = new Vector();
        readFailed = false;
        try 
        {
            DataInputStream in;
            in = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(fileName)));
            String line = "";
            while (true) 
            {
                line = in.readLine();
                if (line == null) break;
                // Lines are trimmed as they are read, so save writes them back without
                // indentation.
                lines.addElement(line.trim());
            }
            in.close();
        } 
        catch (IOException e) 
        {
            // The lines read before the error stay in lines; the flag blocks save from truncating
            // the file to them.
            readFailed = true;
            System.out.println("IniFile load failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    protected boolean create() 
    {
        try 
        {
            DataOutputStream out;
            out = new DataOutputStream(new FileOutputStream(fileName));
            out.writeBytes(";INI File: " + fileName 
                    + System.getProperty("line.separator"));
            out.close();
        } 
        catch (IOException e) 
        {
            System.out.println("IniFile create failed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected void parse() 
    {
        String line;
        String section = null;
        // section tracks the most recent header, and key lines before any header pass null, which
        // putValue rejects.
        for (int i = 0; i < lines.size(); i ++) 
        {
            line = (String)lines.elementAt(i);
            if (isSectionLine(line)) 
            {
                // Strips the brackets: "[main]" gives "main".
                section = line.substring(1, line.length() - 1);
            } 
            else if (isKeyLine(line)) 
            {
                parseLine(section, line);
            }
        }
    }

    protected boolean parseLine(String section, String line) 
    {
        // Splits at the first '=': "a=b=c" gives key "a" and value "b=c". Parts are not trimmed,
        // so "a = b" gives key "a " and value " b". "a=" is skipped.
        int signPos = line.indexOf("=");
        String key = line.substring(0, signPos);
        String value = line.substring(signPos + 1, line.length());
        if (value.length() == 0 || key.length() == 0) return false;
        // write is false because the line is already in lines.
        return putValue(section, key, value, false);
    }

    public boolean setValue(
            String section, String key, String value)
    {
        // Returns false for a null or empty section or key, and autoSave saves even then.
        boolean ret = putValue(section, key, value, true);
        if (autoSave) save();
        return ret;
    }

    protected boolean putValue(String section, String key, String value, boolean write) 
    {
        if (section == null || section.length() == 0) return false;
        if (key == null || key.length() == 0) return false;
        // A new section is appended to all three vectors together, so their indices stay aligned.
        if (! sections.contains(section)) 
        {
            sections.addElement(section);
            keys.addElement(new Vector());
            values.addElement(new Vector());
        }
        int index = sections.indexOf(section);
        Vector keys = (Vector)this.keys.elementAt(index);
        Vector values = (Vector)this.values.elementAt(index);
        if (! keys.contains(key)) 
        {
            keys.addElement(key);
            values.addElement(value);
        }
        // The value is set again for a new key as well; a key repeated in the file ends up holding
        // its last value.
        values.setElementAt(value, keys.indexOf(key));
        if (write) writeValue(section, key, value);    
        return true;
    }

    protected boolean isSectionLine(String line) 
    {
        // Lines are already trimmed. "[]" counts as a header with an empty name, and putValue
        // rejects keys under it.
        if (line.startsWith("[") && line.endsWith("]")) return true;
        return false;
    }

    protected void writeValue(String section, String key, String value) 
    {
        int pos = findSection(section);
        if (pos == -1) 
        {
            appendSection(section);
            // appendSection puts the header last, so its index is size minus 1.
            pos = lines.size() - 1;
        }
        // With lines ["[a]", "x=1", "", "[b]"], end is 2, so a new key under a goes right after
        // x=1 and before the blank line.
        int end = findSectionEnd(pos);
        int kPos = findKeyLine(key, pos, end);
        if (kPos == -1) 
        {
            lines.insertElementAt(key + "=" + value, end);
        } 
        else 
        {
            lines.setElementAt(key + "=" + value, kPos);
        }
    }

    protected int findKeyIndex(String section, String key) 
    {
        // Expects the section header to be present in lines.
        int start = findSection(section);
        int end = findSectionEnd(start);
        return findKeyLine(key, start, end);
    }

    protected int findKeyLine(String key, int start, int end) 
    {
        for (int i = start; i < end; i ++) 
        {
            String line = (String)lines.elementAt(i);
            // Matches by the "key=" prefix; the range starts at the header line itself.
            if (line.startsWith(key + "=")) return i;
        }
        return -1;
    }

    protected void appendSection(String section) 
    {
        lines.addElement("[" + section + "]");
    }

    protected int findSection(String section) 
    {
        String sectionStr = "[" + section + "]";
        for (int i = 0; i < lines.size(); i ++) 
        {
            if (sectionStr.equals(lines.elementAt(i))) return i;
        }
        return -1;
    }

    protected int findSectionEnd(int startPos) 
    {
        // The end is one past the last key line before the next header, or one past the header if
        // none follows; trailing blank and comment lines fall outside it.
        int endPos = startPos + 1;
        if (startPos >= lines.size()) return lines.size();
        for (int i = startPos + 1; i < lines.size(); i ++) 
        {
            if (isKeyLine((String)lines.elementAt(i))) endPos = i + 1;
            if (isSectionLine((String)lines.elementAt(i))) return endPos;
        }
        return endPos;
    }

    protected boolean isKeyLine(String line)
    {
        // Only ';' marks a comment; any other line containing '=' counts as a key line.
        if (line.indexOf("=") == -1 || line.startsWith(";")) return false;
        return true;
    }

    public Vector getLines() 
    {
        // Vector.clone is shallow, but the elements are immutable Strings.
        return (Vector)lines.clone();
    }

    public String[] getKeys(String section)
    {
        int pos = sections.indexOf(section);
        if (pos != -1)
        {
            Vector keyList = (Vector)keys.elementAt(pos);
            String[] keyNames = new String[keyList.size()];
            keyList.copyInto(keyNames);
            return keyNames;
        }
        else
        {
            return new String[0];   
        }
    }

    public String[] getSections()
    {
        String[] secList = new String[sections.size()];
        sections.copyInto(secList);
        return secList;
    }

    public String getValue(String section, String key) 
    {
        int secPos = sections.indexOf(section);
        // Returns "" both for a missing section and for a missing key.
        if (secPos == -1) return "";
        Vector secValues = (Vector)values.elementAt(secPos);
        Vector secKeys = (Vector)keys.elementAt(secPos);
        int keyPos = secKeys.indexOf(key);
        if (keyPos != -1) return (String)secValues.elementAt(keyPos);
        return "";
    }

    public void removeKey(String section, String key) 
    {
        int secPos = sections.indexOf(section);
        if (secPos == -1) return;
        Vector secValues = (Vector)values.elementAt(secPos);
        Vector secKeys = (Vector)keys.elementAt(secPos);
        int keyPos = secKeys.indexOf(key);
        if (keyPos != -1) 
        {
            secValues.removeElementAt(keyPos);
            secKeys.removeElementAt(keyPos);
            // Lookup entries go first, then the file line; once a section has no keys left, its
            // header is removed too.
            int lineIndex = findKeyIndex(section, key);
            if (lineIndex != -1) lines.removeElementAt(lineIndex);
            if (secKeys.size() == 0) removeSection(section);
            if (autoSave) save();
        }
    }

    public void removeSection(String section) 
    {
        int secPos = sections.indexOf(section);
        if (secPos == -1) return;
        values.removeElementAt(secPos);
        keys.removeElementAt(secPos);
        sections.removeElementAt(secPos);
        int sectionPos = findSection(section);
        int sectionEnd = findSectionEnd(sectionPos);
        // Each pass removes at sectionPos because later lines shift down; lines after the last
        // key, such as comments, stay.
        for (int i = sectionPos; i < sectionEnd; i ++) 
        {
            lines.removeElementAt(sectionPos);
        }
        if (autoSave) save();
    }

    public void save() 
    {
        // A failed read would leave only part of the file in lines, so writing it would truncate
        // the file.
        if (readFailed) 
        {
            System.out.println("IniFile save skipped: " + fileName + " could not be read");
            return;
        }
        try 
        {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(fileName)));
            for (int i = 0; i < lines.size(); i ++) 
            {
                out.writeBytes(lines.elementAt(i) + System.getProperty("line.separator"));
            }
            out.close();
        } 
        catch (IOException e) 
        {
            System.out.println("IniFile save failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    protected void finalize() 
    {
        // Saves on finalization even with autoSave off, but only if the collector finalizes this
        // object.
        save();
    }
    
    public static void main(String[] args) 
    {
        if (args.length != 1) 
        {
            System.out.println("IniFile <filename>");
            System.exit(0);
            return;
        }
        // Loads the given file, creating it if missing, and prints each section with its keys and
        // values indented beneath it.
        IniFile iniFile = new IniFile(args[0]);
        String[] sections = iniFile.getSections();
        for (int i = 0; i < sections.length; i ++) 
        {
            System.out.println(sections[i]);
            String[] keys = iniFile.getKeys(sections[i]);
            for (int j = 0; j < keys.length; j ++) 
            {
                System.out.println("  " + keys[j] + " = " 
                        + iniFile.getValue(sections[i], keys[j]));
            }
        }
    }
}
