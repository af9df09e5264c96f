/*
 * Assembles a connection URL from values stored through the setters and builds it in a single call
 * to generateX3Url. The private getters check or default each field only at generation time, so
 * the setters accept any value and errors appear only when the URL is built. The URL holds the
 * connection parameters, then the escaped client page address after "&URL=", then an ixvodex
 * workflow part whose slash-separated fields come from fonction, variante, retour, event,
 * operation and keys. The main method shows the order of calls: set the fields, then generate.
 */
package com.ixvodex.util.rsrc;

import com.ixvodex.util.CXDescrUtil;

import java.net.URLEncoder;

public class CXRsrcUrlAddressX3 extends CXDescrUtil implements IXRsrcUrlAddressX3
{
        /**
         * Ends in '?', so the first parameter, "a=", follows it directly with no separator.
         */
        private static final String directconnectUrl = "/adxwebconnect/CONNECT/directconnect.jsp?";

        /**
         * Percent-encoded space, which replaces the '+' that URLEncoder produces for spaces. It
         * also fills the event slot when no event is set, so that slot is never empty.
         */
        private static final String _blank = "%20";

        private String server;

        private int port;

        private String user;

        private String password;

        private String lang;

        private String folder;

        private String supVers;

        private String solution;

        private String fonction;

        /**
         * Zero is the int default and stands for "unset". Only getRetour checks the value, at
         * generation time.
         */
        private int retour; // 1 ou 2, 1 si non renseigné

        /**
         * While false, generateX3Url adds "&ixvodex.noclose" before the workflow part.
         */
        private boolean silentClose = false; // pas de ligne de close du noeud

        private String operation;

        private String event;

        private String variante;

        private String trtSrvHost;

        private int trtSrvPort;

        private String[] keys;

        private String encode(String url)
        {
          url = url.replaceAll(":", "%3A");
          url = url.replaceAll("&", "%26");
          url = url.replaceAll("=", "%3D");
          // The backslashes are needed because replaceAll takes a regex, and a bare '?' there is a
          // quantifier.
          url = url.replaceAll("\\?", "%3F");

          return url;
        }

        public static void main(String[] arg)
        {
          System.out.println("test de generation d'url");
          CXRsrcUrlAddressX3 test = new CXRsrcUrlAddressX3();
          test.setServer("x3server.example");
          test.setPort(18880);
          test.setUser("USR");
          test.setPassword("");
          test.setLang("FRA");

          test.setTrtSrvHost("trtsrv.example");
          test.setTrtSrvPort(17000);

          test.setSolution("SOLSUPV6");
          test.setFolder("SUPERV");

          test.setSupVers("16v.xxx");

          test.setFonction("GESOAUS");

          // The array holds ten null entries, so getKeys returns "" and the workflow part ends in
          // "/".
          String[] keys = new String[10];

          test.setKeys(keys);

          try
          {
            // The password is set to "", so the URL carries "&b=" with an empty value.
            System.out.println(test.generateX3Url());
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }

        /**
         * Factory that returns the instance as its interface type.
         */
        public static IXRsrcUrlAddressX3 newCXRsrcUrlAddressX3()
        {
          return new CXRsrcUrlAddressX3();
        }

        /**
         * Builds directconnect URL, then "&URL=" with the encoded client URL, then the ixvodex
         * parameters. Any required field left unset (server, port, lang, trtSrvHost, trtSrvPort,
         * folder, supVers, solution, fonction) or an out-of-range retour/operation makes this
         * throw before a URL is returned.
         */
        @Override
        public String generateX3Url() throws Exception
        {

          String urlBase = "http://";

          // The getters throw in the order the URL is built, so a missing server is reported
          // before a missing port, lang and so on.
          urlBase = urlBase + this.getServer(); //$NON-NLS-1$
          urlBase = urlBase + ":"; //$NON-NLS-1$
          urlBase = urlBase + this.getPort();
          urlBase = urlBase + directconnectUrl;

          // When no user was set, getUser supplies "ask_". Spaces come back from URLEncoder as
          // '+', which is then swapped for "%20": "J D" becomes "J%20D". A literal '+' is encoded
          // as "%2B" first, so the swap leaves it alone.
          if (this.getUser() != null)
            urlBase = urlBase + "a=" + URLEncoder.encode(this.getUser(), "UTF-8").replace("+", _blank); //$NON-NLS-1$
          if (this.getPassword() != null)
            urlBase = urlBase + "&b=" + URLEncoder.encode(this.getPassword(), "UTF-8").replace("+", _blank); //$NON-NLS-1$
          // Unlike user and password, lang, trtSrvHost, trtSrvPort, folder and supVers are
          // appended without any encoding.
          urlBase = urlBase + "&c=" + this.getLang(); //$NON-NLS-1$

          urlBase = urlBase + "&e=" + this.getTrtSrvHost();
          urlBase = urlBase + "&f=" + this.getTrtSrvPort();
          urlBase = urlBase + "&g=" + this.getFolder();

          urlBase = urlBase + "&SUP=" + this.getSupVers();

          // The client page address reuses the same server and port. Later it passes through
          // encode, so its ':', '?', '&' and '=' stay inside the single URL parameter.
          String urlhttp = "http://" + this.getServer() + ":" + this.getPort();

          urlhttp = urlhttp + "/adxweb/X3_CLIENT/WEBF/_INT/HTML/X3.htm?K=adxweb&P=adxwebdata/" + this.getSolution() + "&L=HTML&X=FENW";

          String urladonix = "";

          // Syntaxe : &ixvodex.wkf=<fonction>[~variante]/<retour>/<événement>/<opération>/<clé1>~<clé2>~...

          if (!this.silentClose)
          {
            urladonix = urladonix + "&ixvodex.noclose";
          }
          // getVariante adds its own "~" separator, so fonction "GESOAUS" with variante "V1" gives
          // "GESOAUS~V1". Without a variante nothing is added.
          urladonix = urladonix + "&ixvodex.wkf=" + this.getFonction() + this.getVariante();
          urladonix = urladonix + "/" + this.getRetour();
          urladonix = urladonix + "/" + this.getEvent();
          urladonix = urladonix + "/" + this.getOperation();
          // With fonction "GESOAUS", no variante, retour 0, no event, no operation and keys {"K1",
          // null, "K2"}, this gives "&ixvodex.wkf=GESOAUS/1/%20/A/K1~K2".
          urladonix = urladonix + "/" + this.getKeys();

          // Only urlhttp is encoded; the ixvodex part is appended as-is, so its '&' starts separate
          // parameters.
          return urlBase + "&URL=" + this.encode(urlhttp) + urladonix;

        }

        private String getEvent() throws Exception
        {
          return event != null ? event : _blank;
        }

        private String getFolder() throws Exception
        {
          if (this.folder == null)
            throw new Exception("folder can not be null !");
          return this.folder;
        }

        private String getFonction() throws Exception
        {
          if (this.fonction == null)
            throw new Exception("ixvodex.wkf 'fonction' param can not be null !");
          return fonction;
        }

        /**
         * Joins keys with '~'. Null elements are skipped.
         * A null array yields "", leaving the wkf value ending in '/'.
         */
        private String getKeys() throws Exception
        {
          String keys_url = "";

          if (this.keys == null)
            return keys_url;

          // A separator is added only once keys_url is non-empty, so leading nulls never produce a
          // leading '~': {null, "K1"} gives "K1".
          for (int i = 0; i < this.keys.length; i++)
          {
            if (this.keys[i] != null)
              keys_url += (keys_url.length() > 0 ? "~" : "") + this.keys[i];
          }
          return keys_url;
        }

        private String getLang() throws Exception
        {
          if (lang == null)
            throw new Exception("lang can not be 0 !");
          return lang;
        }

        private String getOperation() throws Exception
        {
          // The comparison is case-sensitive, so "a" or "m" throws instead of defaulting.
          if (this.operation == null)
            return "A"; // par défaut
          if (!"A".equals(operation) && !"M".equals(this.operation))
            throw new Exception("ixvodex.wkf 'operation' param can take only values 'A' or 'M'");
          return operation;
        }

        private String getPassword()
        {
          return password != null ? password : "";
        }

        private int getPort() throws Exception
        {
          // Zero stands for "unset". Any other value, including a negative one, is passed through
          // unchanged.
          if (port == 0)
            throw new Exception("'Server port' can not be 0 !");
          return port;
        }

        private int getRetour() throws Exception
        {
          // With 0 the result is 1. A value of 3 throws, and 1 or 2 are returned as given.
          if (this.retour == 0)
            return 1; // retour par défaut si ce paramètre n'est pas indiqué
          if (this.retour != 1 && this.retour != 2)
            throw new Exception("ixvodex.wkf 'retour' param can take only values 1 or 2");
          return retour;
        }

        private String getServer() throws Exception
        {
          // Called twice per generation, once for the directconnect base and once for the client
          // page address, and both calls see the same field.
          if (server == null)
            throw new Exception("'Server host' can not be null !");
          return server;
        }

        private String getSolution() throws Exception
        {
          if (this.solution == null)
            throw new Exception("'solution' can not be null !");
          return solution;
        }

        private String getSupVers() throws Exception
        {
          if (supVers == null)
            throw new Exception("supervisor version can not be null !");
          return supVers;
        }

        private String getTrtSrvHost() throws Exception
        {
          if (this.trtSrvHost == null)
            throw new Exception("trtSrvHost can not be 0 !");
          return trtSrvHost;
        }

        private int getTrtSrvPort() throws Exception
        {
          if (trtSrvPort == 0)
            throw new Exception("trtSrvPort can not be 0 !");
          return trtSrvPort;
        }

        private String getUser()
        {
          // Because of this fallback, generateX3Url always writes a user value, either the one set
          // or "ask_".
          return user != null ? user : "ask_";
        }

        private String getVariante()
        {
          // Returns "" when unset, so the fonction stands alone in the workflow part.
          return variante != null ? "~" + this.variante : "";
        }

        public boolean isSilentClose()
        {
          return silentClose;
        }

        @Override
        public void setEvent(String event)
        {
          this.event = event;
        }

        @Override
        public void setFolder(String folder)
        {
          this.folder = folder;
        }

        @Override
        public void setFonction(String fonction)
        {
          this.fonction = fonction;
        }

        @Override
        public void setKeys(String[] keys)
        {
          this.keys = keys;
        }

        @Override
        public void setLang(String lang)
        {
          this.lang = lang;
        }

        @Override
        public void setOperation(String operation)
        {
          this.operation = operation;
        }

        @Override
        public void setPassword(String password)
        {
          this.password = password;
        }

        @Override
        public void setPort(int port)
        {
          this.port = port;
        }

        @Override
        public void setRetour(int retour)
        {
          this.retour = retour;
        }

        @Override
        public void setServer(String server)
        {
          this.server = server;
        }

        @Override
        public void setSilentClose(boolean aBool)
        {
          // The flag is inverted in the URL: true suppresses "&ixvodex.noclose".
          this.silentClose = aBool;
        }

        @Override
        public void setSolution(String solution)
        {
          this.solution = solution;
        }

        @Override
        public void setSupVers(String supVers)
        {
          this.supVers = supVers;
        }

        @Override
        public void setTrtSrvHost(String trtSrvHost)
        {
          this.trtSrvHost = trtSrvHost;
        }

        @Override
        public void setTrtSrvPort(int trtSrvPort)
        {
          this.trtSrvPort = trtSrvPort;
        }

        @Override
        public void setUser(String user)
        {
          this.user = user;
        }

        @Override
        public void setVariante(String variante)
        {
          this.variante = variante;
        }


}
