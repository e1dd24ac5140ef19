/*
 * A console client for the agent SDK. main builds a TestSDK and passes connect a callback that,
 * once called, logs in and then loops reading commands. Each command is matched case-insensitively
 * and may read further lines for ids or message text. It then calls one TestSDK method, prints the
 * result or the caught exception, and goes on to the next line. Only logout leaves the loop, and
 * unmatched input prints a command list. All prompting and reading happen on whichever thread runs
 * the connect callback.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.test;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.Scanner;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatRequestNotfoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatSessionNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;

/**
 * Interactive console driver: connects, logs in, then reads one command per line from standard
 * input. Arguments: socket URI, e-mail, password, account; each missing one takes the placeholder
 * below. TLS is used for a wss: URI.
 */
public class Main {
    public static void main(String[] args) throws URISyntaxException, InterruptedException {

        String uri = args.length > 0 ? args[0] : "wss://chat-test.example:12443/websocket/1482817020696";
        // The TLS flag comes from the scheme alone: a URI starting with wss: gives true, while ws:
        // or anything else gives false.
        final TestSDK testSDK = new TestSDK(uri, uri.startsWith("wss:"));
        // Login and the command loop live inside this callback, so they start only when connect
        // invokes it. main has nothing after this call.
        testSDK.connect(new Runnable() {
            @Override
            public void run() {
                System.out.println("connected");
                try {
                    // Arguments are picked by position. With only a URI given, args[1] to args[3]
                    // all take the literals written here, and passing two arguments keeps the
                    // default password and account.
                    testSDK.login(args.length > 1 ? args[1] : "agent@mail.example", args.length > 2 ? args[2] : "PASSWORD_PLACEHOLDER",
                            args.length > 3 ? args[3] : "ACCOUNT_ID_PLACEHOLDER");
                    System.out.println("Login done");
                } catch (InterruptedException e) {
                    // A failed login is only printed. The loop below still starts, so later
                    // commands run on a connection whose login may not have completed.
                    System.out.println("Problem with login");
                }
                // One Scanner on System.in serves both commands and their follow-up prompts, so
                // each prompt's answer is simply the next line typed.
                Scanner scanner = new Scanner(System.in);
                while (true) {
                    // Blocks until a full line arrives. At end of input nextLine throws
                    // NoSuchElementException, which nothing in this callback catches.
                    String command = scanner.nextLine();

                    // logout
                    if (command.equalsIgnoreCase("logout")) {
                        // The only branch that breaks out; the callback then returns.
                        testSDK.logout();
                        break;
                    }
                    if (command.equalsIgnoreCase("profile")) {

                        System.out.println("################ User profile ##################");
                        // Prints account id, name and user type straight from getUserProfile, with
                        // no exception handling.
                        AgentProfileInfo profileInfo = testSDK.getUserProfile();
                        System.out.println(" id " + profileInfo.getAccountId() + " name "
                                + profileInfo.getName() + " type " + profileInfo.getUserType());
                        System.out.println("################ done ##################");
                        continue;
                    }

                    //# Agent Information
                    if (command.equalsIgnoreCase("dummy_agent")) {
                        System.out.println("################ Please insert dummy_agent id ##################");
                        String agentId = scanner.nextLine();
                        try {
                            System.out.println("################ agentinfo ##################");

                            // getAgentById reports an unknown id with UserNotFoundException, whose
                            // localized message is printed in the catch below.
                            RosterItemResponse agent = testSDK.getAgentById(agentId);
                            System.out.println(" id" + agent.getRosterId() +
                                    " engaged with " + agent.getEngaged() + "Status " + agent.getStatus());

                        } catch (UserNotFoundException e) {
                            System.out.println(e.getLocalizedMessage());
                        }
                        continue;
                    }

                    //# Visitor Information
                    if (command.equalsIgnoreCase("visitor")) {
                        System.out.println("Please insert visitor id");
                        String visitorId = scanner.nextLine();
                        try {
                            System.out.println("################ Visitor ##################");

                            // Any exception here, from the lookup or the prints, shows as the same
                            // Not found line.
                            VisitorResponse visitor = testSDK.getVisitorById(visitorId);
                            System.out.println("Visitor  name " + visitor.getUname() + " userid " + visitor.getUid() + " type " + visitor.getVisitorType());

                            System.out.println("Uname " + visitor.getUname() + "  type " + visitor.getVisitorType());
                        } catch (Exception e) {
                            System.out.println("Not found");
                        }
                        continue;
                    }

                    if (command.equalsIgnoreCase("printagents")) {
                        System.out.println("#### Agent list ######");
                        // One line per entry in the map getAllAgent returns; only the value is
                        // printed, not the map key.
                        Map<String, RosterItemResponse> rosterList = testSDK.getAllAgent();
                        for (Map.Entry<String, RosterItemResponse> rosterItemResponseEntry : rosterList.entrySet()) {
                            RosterItemResponse rosterItemResponse = rosterItemResponseEntry.getValue();

                            System.out.println(" id :" + rosterItemResponse.getRosterId() +
                                    ". engaged with :" + rosterItemResponse.getEngaged() + ".  Status :" + rosterItemResponse.getStatus());
                        }

                        continue;
                    }
                    if (command.equalsIgnoreCase("printvisitors")) {
                        System.out.println("################  visitor List ##################");
                        // Same pattern as the agent list, adding each visitor's status; an empty
                        // map prints just the two banner lines.
                        Map<String, VisitorResponse> visitorList = testSDK.getAllVisitor();
                        for (Map.Entry<String, VisitorResponse> rosterItemResponseEntry : visitorList.entrySet()) {

                            VisitorResponse visitor = rosterItemResponseEntry.getValue();
                            System.out.println("Visitor  Name :" + visitor.getUname() + " . userid :" + visitor.getUid()
                                    + " . type :" + visitor.getVisitorType() + ". Status :" + visitor.getStatus());
                        }
                        System.out.println("#################################");
                        continue;
                    }
                    if (command.equalsIgnoreCase("printchat")) {
                        System.out.println("################CHAT REQUESTS#################");

                        // Each chat request prints twice: its key, then the IQResponse's own
                        // toString.
                        Map<String, IQResponse> map = testSDK.getChatRequests();

                        for (String key : testSDK.getChatRequests().keySet()) {
                            System.out.println("Key: " + key);
                            IQResponse value = map.get(key);
                            System.out.println("chat request  " + value.toString());
                        }

                        System.out.println("################CHAT ongoing#################");

                        // Ongoing chats are printed with whatever toString their elements define.
                        for (Object chat : testSDK.getCurrentChats()
                                ) {
                            System.out.println(chat);
                        }

                        continue;
                    }


                    // accept visitor from queue
                    if (command.equalsIgnoreCase("accept")) {
                        try {
                            System.out.println("accept: Please enter a id");
                            String visitorId = scanner.nextLine();
                            // On UserNotFoundException only an empty line is printed.
                            testSDK.acceptChatRequest(visitorId);
                        } catch (UserNotFoundException e) {
                            System.out.println("");

                        }
                        continue;
                    }
                    // accept transferred chat
                    if (command.equalsIgnoreCase("accepttransfer")) {

                        System.out.println("accept: Please enter a id");
                        String visitorId = scanner.nextLine();


                        try {
                            // A missing transfer request and an unknown user are both reported by
                            // printing the exception message.
                            testSDK.acceptTransferChatRequest(visitorId);
                        } catch (ChatRequestNotfoundException |UserNotFoundException e) {
                            System.out.println("exception " + e.getMessage());
                        }
                        continue;
                    }

                    if (command.equalsIgnoreCase("sendMsg")) {
                        System.out.println("Please enter a id");
                        String visitorId = scanner.nextLine();
                        System.out.println("Your Message");
                        String msg = scanner.nextLine();
                        try {
                            // The message is the whole next line, spaces included. A missing chat
                            // session prints its exception message.
                            testSDK.sendMessage(visitorId, msg);
                        } catch (ChatSessionNotFoundException e) {
                            System.out.println("exception " + e.getMessage());
                        }
                        continue;
                    }
                    if (command.equalsIgnoreCase("sendMsgAgent")) {
                        try {
                            System.out.println("Please enter a id");
                            String agentId = scanner.nextLine();
                            System.out.println("Your Message");
                            String msg = scanner.nextLine();

                            // Same flow as sendMsg, but it reads an agent id and sends with
                            // sendMessageToAgent.
                            testSDK.sendMessageToAgent(agentId, msg);
                        } catch (ChatSessionNotFoundException e) {
                            System.out.println("exception " + e.getMessage());
                        }
                        continue;
                    }


                    if (command.equalsIgnoreCase("closeChat")) {
                        System.out.println("Please enter a id");
                        String visitorId = scanner.nextLine();
                        try {
                            // UserNotFoundException here is shown as there being no chat with this
                            // id.
                            testSDK.closeChatSession(visitorId);
                        } catch (UserNotFoundException e) {
                            System.out.println("no chat found with this id");
                        }
                        continue;
                    }
                    //set online
                    if (command.equalsIgnoreCase("online")) {
                        // The status change takes no input and prints nothing; offline below works
                        // the same way.
                        testSDK.sendOnlineRequest();
                        continue;
                    }
                    //set offline
                    if (command.equalsIgnoreCase("offline")) {
                        testSDK.sendOfflineChatRequest();
                        continue;
                    }
                    //set Proactive Chat
                    if (command.equalsIgnoreCase("proactive")) {
                        try {
                            System.out.println("Please enter a id");
                            String visitorId = scanner.nextLine();
                            // An unknown visitor id prints the exception's localized message.
                            testSDK.sendProactiveChatRequest(visitorId);
                        } catch (UserNotFoundException e) {
                            System.out.println("user not found " + e.getLocalizedMessage());
                        }

                        continue;
                    }

                    //Transfer to agent
                    if (command.equalsIgnoreCase("transferchat")) {

                        try {
                            System.out.println("Please enter dummy_agent  id");
                            String agentId = scanner.nextLine();

                            System.out.println("Please enter visitor  id");
                            String visitorId = scanner.nextLine();
                            // The agent id is read before the visitor id to match the order
                            // transferChatRequest takes them. Only ChatRequestNotfoundException is
                            // caught.
                            testSDK.transferChatRequest(agentId, visitorId);
                        } catch (ChatRequestNotfoundException e) {
                            System.out.println("transfer ");
                        }
                        continue;
                    }
                    if (command.equalsIgnoreCase("test")) {

                        try {

                            // Sends an archive details request with the fixed arguments written
                            // here instead of reading ids.
                            testSDK.sendArchiveDetailsRequest("0001483592881496-259065ffffc61a-0001","1176");
                        } catch (ChatRequestNotfoundException e) {
                            System.out.println("transfer ");
                        }
                        continue;
                    }
                    if (command.equalsIgnoreCase("rejecttransfer")) {

                        System.out.println("Initiate transfer: Please enter a id");
                        String visitorId = scanner.nextLine();

                        try {
                            // The prompt reads the id to reject; a missing transfer request prints
                            // its message.
                            testSDK.rejectTransferChatRequest(visitorId);
                        } catch (ChatRequestNotfoundException e) {
                            System.out.println("exception " + e.getMessage());
                        }
                        continue;
                    }
                    // Reached only when no branch above matched. The loop then waits for the next
                    // line.
                    System.out.println(" Invalid commad. Valid commands are .... \n ##\n" + "logout  \n " +
                            "visitor \n " +
                            "dummy_agent \n " +
                            "printagents \n " +
                            "printvisitors \n " +
                            "printchat \n " +
                            "sendmsg \n " +
                            "online \n " +
                            "offline \n " +
                            "proactive\n " +
                            "closechat\n " +
                            "accepttransfer \n " +
                            "rejecttransfer \n " +
                            "transferchat ##");

                }


            }
        });

    }
}
