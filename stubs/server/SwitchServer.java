/*
 * Stand-in for the antenna switch server, which commands the switch and rotator hardware: it
 * serves the station in a JSON data file (stubs/station.json) over TCP, keeps the antenna,
 * function and rotator levels in memory and moves nothing. Written for this project.
 *
 * Start: java -cp target/classes server.SwitchServer [port, 12059] [data file, stubs/station.json]
 */
package server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.stringtree.json.JSONReader;

public class SwitchServer
{
    private final Map<Object, Object> mStation;
    private int mSequence = 0;

    public SwitchServer(Map<Object, Object> station)
    {
        mStation = station;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 12059;
        String file = args.length > 1 ? args[1] : "stubs/station.json";
        final SwitchServer server = new SwitchServer(readJson(file));
        ServerSocket listener = new ServerSocket(port);
        System.out.println("Listening on port " + port);
        while (true)
        {
            final Socket socket = listener.accept();
            new Thread()
            {
                public void run()
                {
                    server.serve(socket);
                }
            }.start();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<Object, Object> readJson(String file) throws IOException
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")))
        {
            return (Map<Object, Object>) new JSONReader().read(in);
        }
    }

    /**
     * Answers one client's messages until it goes away.
     */
    @SuppressWarnings("unchecked")
    void serve(Socket socket)
    {
        try (Socket s = socket)
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            JSONReader reader = new JSONReader();
            while (true)
            {
                Map<Object, Object> message = (Map<Object, Object>) reader.read(in);
                System.out.println(toJson(message));
                synchronized (this)
                {
                    for (String answer : answer(message))
                        out.write(answer);
                }
                out.flush();
            }
        }
        catch (IOException e)
        {
            System.out.println("Client gone: " + e.getMessage());
        }
    }

    /**
     * The messages that answer one message from the app.
     */
    List<String> answer(Map<Object, Object> message)
    {
        List<String> out = new ArrayList<String>();
        Map<Object, Object> params = map(message.get("Parameters"));
        Object name = message.get("Message");
        if ("Hello".equals(name))
        {
            out.add(message("Server", "Name", mStation.get("Name"), "Rows", params.get("Rows"),
                    "Columns", params.get("Columns"), "TXRX", true));
            out.add(message("Rotators", "Rotators", mStation.get("Rotators")));
            for (Object o : list(params.get("Radios")))
            {
                Map<Object, Object> hello = map(o);
                Map<Object, Object> radio = radio(hello.get("Radio"));
                if (radio == null)
                    continue;
                out.add(message("Configuration", "Station", hello.get("Station"), "Radio", radio.get("Radio"),
                        "LowerFrequency", radio.get("LowerFrequency"), "UpperFrequency", radio.get("UpperFrequency"),
                        "Antennas", radio.get("Antennas"), "Functions", radio.get("Functions")));
                out.add(state(hello.get("Station"), radio));
            }
            for (Object rotator : list(mStation.get("Rotators")))
                out.add(rotation(map(rotator)));
        }
        else if ("Antenna".equals(name))
        {
            Map<Object, Object> radio = radio(params.get("Radio"));
            if (radio == null)
                return out;
            for (Object o : list(params.get("Antennas")))
            {
                Map<Object, Object> change = map(o);
                for (String side : new String[] { "TX", "RX" })
                    if (change.get(side) instanceof Integer)
                        changeAntenna(radio, change.get("Antenna"), side, (Integer) change.get(side));
            }
            out.add(state(params.get("Station"), radio));
        }
        else if ("Function".equals(name))
        {
            Map<Object, Object> radio = radio(params.get("Radio"));
            if (radio == null)
                return out;
            Object change = params.get("State");
            for (Object o : list(radio.get("Functions")))
            {
                Map<Object, Object> function = map(o);
                if (function.get("Function").equals(params.get("Function")))
                {
                    if (Integer.valueOf(1).equals(change))
                        function.put("State", 2);
                    else if (Integer.valueOf(2).equals(change))
                        function.put("State", 1);
                }
            }
            out.add(state(params.get("Station"), radio));
        }
        else if ("Direction".equals(name))
        {
            for (Object o : list(mStation.get("Rotators")))
            {
                Map<Object, Object> rotator = map(o);
                if (rotator.get("Rotator").equals(params.get("Rotator")))
                {
                    // Stop leaves the rotator where it is.
                    if (params.get("Direction") != null)
                        rotator.put("Position", params.get("Direction"));
                    out.add(rotation(rotator));
                }
            }
        }
        return out;
    }

    /**
     * Changes 1 and 2 select the antenna alone on that side; 3 adds it, 4 takes it away.
     */
    private void changeAntenna(Map<Object, Object> radio, Object id, String side, int change)
    {
        for (Object o : list(radio.get("Antennas")))
        {
            Map<Object, Object> antenna = map(o);
            int level = (Integer) level(antenna, side);
            if (antenna.get("Antenna").equals(id))
            {
                if (change >= 1 && change <= 3)
                    level = 2;
                else if (change == 4)
                    level = 1;
            }
            else if ((change == 1 || change == 2) && level == 2)
                level = 1;
            antenna.put(side, level);
        }
    }

    private Map<Object, Object> radio(Object id)
    {
        for (Object o : list(mStation.get("Radios")))
            if (map(o).get("Radio").equals(id))
                return map(o);
        return null;
    }

    private String state(Object station, Map<Object, Object> radio)
    {
        List<Object> antennas = new ArrayList<Object>();
        for (Object o : list(radio.get("Antennas")))
        {
            Map<Object, Object> antenna = map(o);
            antennas.add(params("Antenna", antenna.get("Antenna"), "TX", level(antenna, "TX"),
                    "RX", level(antenna, "RX"), "Highlight", Boolean.TRUE.equals(antenna.get("Highlight"))));
        }
        List<Object> functions = new ArrayList<Object>();
        for (Object o : list(radio.get("Functions")))
        {
            Map<Object, Object> function = map(o);
            functions.add(params("Function", function.get("Function"), "State", level(function, "State"),
                    "Highlight", Boolean.TRUE.equals(function.get("Highlight"))));
        }
        return message("State", "Station", station, "Radio", radio.get("Radio"),
                "Antennas", antennas, "Functions", functions);
    }

    private String rotation(Map<Object, Object> rotator)
    {
        return message("Rotation", "Rotator", rotator.get("Rotator"), "Position", rotator.get("Position"),
                "CCWLimit", rotator.get("CCWLimit"), "Rotation", rotator.get("Rotation"));
    }

    /**
     * Levels not in the data file start at 1, available.
     */
    private static Object level(Map<Object, Object> item, String key)
    {
        return item.get(key) != null ? item.get(key) : 1;
    }

    private String message(String name, Object... params)
    {
        return toJson(params("Message", name, "Sequence", mSequence++, "Version", 1,
                "Parameters", params(params)));
    }

    private static Map<Object, Object> params(Object... keysAndValues)
    {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> map(Object o)
    {
        return o instanceof Map ? (Map<Object, Object>) o : new LinkedHashMap<Object, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o)
    {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static String toJson(Object o)
    {
        StringBuilder s = new StringBuilder();
        if (o instanceof Map)
        {
            s.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                s.append(s.length() > 1 ? ", " : "").append(toJson(e.getKey())).append(": ").append(toJson(e.getValue()));
            s.append('}');
        }
        else if (o instanceof List)
        {
            s.append('[');
            for (Object item : (List<?>) o)
                s.append(s.length() > 1 ? ", " : "").append(toJson(item));
            s.append(']');
        }
        else if (o instanceof String)
        {
            s.append('"');
            for (char c : ((String) o).toCharArray())
            {
                if (c == '"' || c == '\\')
                    s.append('\\').append(c);
                else if (c < ' ')
                    s.append(String.format("\\u%04x", (int) c));
                else
                    s.append(c);
            }
            s.append('"');
        }
        else
            s.append(o);
        return s.toString();
    }
}
