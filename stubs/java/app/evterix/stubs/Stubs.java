// Starts the stand-ins for the app's outside servers (Supabase, the gateway, the save server); they are
// stand-ins for local runs, not the real services.
package app.evterix.stubs;

public final class Stubs {
    private Stubs() {}

    /**
     * Args: supabasePort gatewayPort savePort [apiKey] [tokenSeconds] [ticketSeconds] (a port of 0 takes
     * any free one). Prints each stand-in's URL, then serves until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        int[] ports = new int[3];
        for (int k = 0; k < 3; k++) ports[k] = args.length > k ? Integer.parseInt(args[k]) : 0;
        String key = args.length > 3 ? args[3] : "stub-anon-key";
        long tokenSeconds = args.length > 4 ? Long.parseLong(args[4]) : 3600;
        long ticketSeconds = args.length > 5 ? Long.parseLong(args[5]) : 600;
        SupabaseStub supabase = SupabaseStub.start(ports[0], key, tokenSeconds);
        System.out.println("supabase " + supabase.url() + " (apikey " + key + ", tokens live " + tokenSeconds + " s)");
        System.out.println("gateway " + GatewayStub.start(ports[1], supabase, ticketSeconds).url());
        System.out.println("saves " + SaveServerStub.start(ports[2]).url());
    }
}
