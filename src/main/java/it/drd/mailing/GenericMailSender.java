package it.drd.mailing;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Invio di posta via SMTP (javax.mail) con le impostazioni salvate in UserSettings_MailSenderSetting:
 * utente (indirizzo), password, server, porta, SSL e/o TLS (STARTTLS). I metodi fanno rete e
 * vanno chiamati fuori dal thread dell'interfaccia (AsyncTask dei chiamanti).
 */
public class GenericMailSender {

    private static final int TIMEOUT = 20000;

    private final String user;
    private final String password;
    private final String host;
    private final String port;
    private final boolean ssl;
    private final boolean tls;

    public GenericMailSender(String user, String password, String host, String port, boolean ssl, boolean tls) {
        this.user = user == null ? "" : user.trim();
        this.password = password == null ? "" : password;
        this.host = host == null ? "" : host.trim();
        this.port = port == null ? "" : port.trim();
        this.ssl = ssl;
        this.tls = tls;
    }

    /**
     * Proprieta' della sessione SMTP. SSL: connessione cifrata dall'inizio (es. 465). TLS:
     * connessione in chiaro portata a STARTTLS (es. 587). Con entrambe decide la porta: 465 usa
     * SSL, le altre STARTTLS (es. smtp.live.com:587).
     */
    private Properties proprieta() {
        boolean sslImplicito = ssl && (!tls || "465".equals(port));
        boolean startTls = tls && !sslImplicito;
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", host);
        if (port.length() > 0) {
            props.put("mail.smtp.port", port);
        }
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.connectiontimeout", "" + TIMEOUT);
        props.put("mail.smtp.timeout", "" + TIMEOUT);
        props.put("mail.smtp.writetimeout", "" + TIMEOUT);
        if (sslImplicito) {
            props.put("mail.smtp.ssl.enable", "true");
            if (port.length() > 0) {
                props.put("mail.smtp.socketFactory.port", port);
            }
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.socketFactory.fallback", "false");
        }
        if (startTls) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }
        return props;
    }

    private Session sessione() {
        return Session.getInstance(proprieta(), new javax.mail.Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
    }

    /**
     * Prova di connessione e autenticazione al server: true se il login riesce, false se il
     * server rifiuta le credenziali. Gli altri errori (server irraggiungibile, porta errata...)
     * sono rilanciati.
     */
    public boolean checkMail() throws Exception {
        Transport transport = null;
        try {
            transport = sessione().getTransport("smtp");
            int porta = -1;
            if (port.length() > 0) {
                porta = Integer.parseInt(port);
            }
            transport.connect(host, porta, user, password);
            return transport.isConnected();
        } catch (AuthenticationFailedException e) {
            Log.i("GENERIC MAIL SENDER", "AUTH FAILED/" + e.getMessage());
            return false;
        } finally {
            if (transport != null) {
                try {
                    transport.close();
                } catch (MessagingException e) {
                    // connessione gia' chiusa
                }
            }
        }
    }

    /**
     * Invia un messaggio. destinatari e' una lista di indirizzi separati da virgole
     * (DGenMail.creaListaIndirizzi) che va in copia nascosta, cosi' nessun destinatario vede gli
     * altri; il destinatario visibile e' il mittente stesso. allegati sono percorsi di file
     * locali; quelli che non esistono sono saltati.
     */
    public void sendMail(String nomeMittente, String destinatari, String oggetto, String testo, List<String> allegati) throws MessagingException {
        MimeMessage message = new MimeMessage(sessione());
        InternetAddress mittente;
        try {
            if (nomeMittente != null && nomeMittente.length() > 0) {
                mittente = new InternetAddress(user, nomeMittente, "UTF-8");
            } else {
                mittente = new InternetAddress(user);
            }
        } catch (UnsupportedEncodingException e) {
            mittente = new InternetAddress(user);
        }
        message.setFrom(mittente);
        message.setRecipient(Message.RecipientType.TO, mittente);
        message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(destinatari == null ? "" : destinatari));
        message.setSubject(oggetto == null ? "" : oggetto, "UTF-8");
        message.setSentDate(new Date());

        Multipart multipart = new MimeMultipart();
        MimeBodyPart corpo = new MimeBodyPart();
        corpo.setText(testo == null ? "" : testo, "UTF-8");
        multipart.addBodyPart(corpo);

        if (allegati != null) {
            for (int i = 0; i < allegati.size(); i++) {
                File file = new File(allegati.get(i));
                if (!file.exists()) {
                    Log.i("GENERIC MAIL SENDER", "ALLEGATO MANCANTE/" + allegati.get(i));
                    continue;
                }
                MimeBodyPart parteAllegato = new MimeBodyPart();
                parteAllegato.setDataHandler(new DataHandler(new FileDataSource(file)));
                parteAllegato.setFileName(file.getName());
                multipart.addBodyPart(parteAllegato);
            }
        }
        message.setContent(multipart);
        Transport.send(message);
    }
}
